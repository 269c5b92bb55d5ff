// Stands in for the system's media provider (authority "media"): it answers queries on
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI from the image files actually on the external
// storage directory. Robolectric's own FakeMediaProvider is an empty store that knows no files on
// disk; MediaStoreProvider.install() puts this one in its place for the running test.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.shadows.ShadowContentResolver;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] columns = { Media._ID, Media.DATA, Media.MIME_TYPE, Media.DATE_TAKEN };
    private static final Map<String, Long> ids = new HashMap<>();

    /** Registers a new provider for the "media" authority; Robolectric drops it after each test. */
    public static void install() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
    }

    /** The row id of a file: given once per path, kept while the file is known. */
    static synchronized long idOf(File file) {
        String path = file.getAbsolutePath();
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    /** The image MIME type from the file's extension, or null for a file that is not an image. */
    static String mimeTypeOf(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "bmp":
            case "webp":
            case "heic":
                return "image/" + ext;
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Only the whole collection is answered; an item Uri with an appended id is rejected,
        // whereas the real media provider returns that one row.
        if (!Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // selection and selectionArgs are ignored, so every image on disk is returned, whereas the
        // real provider filters the rows with them.
        List<Object[]> rows = new ArrayList<>();
        addImages(Environment.getExternalStorageDirectory(), rows);
        if (sortOrder != null) {
            // Only "column" or "column DESC" is understood, not the full SQL ORDER BY clause the
            // real provider accepts.
            String[] parts = sortOrder.trim().split("\\s+");
            final int column = indexOf(parts[0]);
            final int sign = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
            Collections.sort(rows, new Comparator<Object[]>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(Object[] a, Object[] b) {
                    return sign * ((Comparable<Object>) a[column]).compareTo(b[column]);
                }
            });
        }
        String[] names = projection != null ? projection : columns;
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row[indexOf(names[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void addImages(File dir, List<Object[]> rows) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addImages(file, rows);
            } else if (mimeTypeOf(file) != null) {
                rows.add(new Object[] { idOf(file), file.getAbsolutePath(), mimeTypeOf(file), file.lastModified() });
            }
        }
    }

    private static int indexOf(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown column: " + column);
    }

    @Override
    public String getType(Uri uri) {
        // The real media provider reports a directory MIME type for this collection; here every
        // Uri gets null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused here, whereas the real media provider accepts inserts, deletes and
        // updates on this collection.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
