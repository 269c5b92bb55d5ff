/*
 * Queries MediaStore for external images, newest date taken first. Each usable row becomes a Photo
 * holding a file URI built from the row's path. Rows with no path, no MIME type or a GIF type are
 * skipped.
 */
package xyz.obneza.film.tokyo.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import xyz.obneza.film.tokyo.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImageQuery {
    private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String[] projection = new String[] {
        Media.DATA,
        Media.MIME_TYPE
    };

    private static Uri fileToUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public static List<Photo> queryImages(Context context) {
        // -1 disables the limit, so every usable row is returned.
        return queryImages(context, -1);
    }

    public static List<Photo> queryImages(Context context, int limit) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            // A null resolver or cursor is reported as IllegalArgumentException, which
            // GalleryLoader passes to its listener.
            throw new IllegalArgumentException("Unable to get the ContentResolver.");
        }

        List<Photo> photos = new ArrayList<>();

        Cursor cursor = null;
        try {
            String sortOrder = Media.DATE_TAKEN + " DESC";
            cursor = resolver.query(imagesUri, projection, null, null, sortOrder);
            if (cursor == null) {
                throw new IllegalArgumentException("Unable to query the ContentResolver.");
            }

            // Throws if the provider lacks either column.
            int dataIndex = cursor.getColumnIndexOrThrow(Media.DATA);
            int mimeTypeIndex = cursor.getColumnIndexOrThrow(Media.MIME_TYPE);

            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                String mimeType = cursor.getString(mimeTypeIndex);
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType) || mimeType.equals("image/gif")) {
                    continue;
                }

                Photo photo = new Photo();
                photo.setUri(fileToUri(path));
                photos.add(photo);

                // Checked after adding, so skipped rows don't count: a limit of 3 stops once three
                // photos are in the list.
                if (limit != -1 && photos.size() >= limit) {
                    break;
                }
            }
        } finally {
            // Closed on every path, including when a column lookup or read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return photos;
    }
}
