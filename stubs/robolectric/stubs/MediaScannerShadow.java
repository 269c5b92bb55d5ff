// Stands in for the system's media scanner behind android.media.MediaScannerConnection.scanFile,
// whose Robolectric shadow only records the paths and never calls back. Registered for every test
// in src/test/resources/robolectric.properties (shadows=).
package stubs;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Scans the files in order on a thread of its own, as the system answers on a thread of its own:
 * an image file that exists enters the images collection (MediaStoreProvider keeps its id), the
 * collection's observers are told that it changed, and the listener is called back with the new
 * row's content Uri (null for a file that is missing or not an image).
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
            final MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    File file = new File(path);
                    Uri uri = null;
                    // mimeTypes is ignored and the type comes from the extension alone; the system
                    // scanner also enters audio and video, which get a null Uri here.
                    if (file.isFile() && MediaStoreProvider.mimeTypeOf(file) != null) {
                        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        uri = ContentUris.withAppendedId(images, MediaStoreProvider.idOf(file));
                        context.getContentResolver().notifyChange(images, null);
                    }
                    if (callback != null) {
                        callback.onScanCompleted(path, uri);
                    }
                }
            }
        }, "media-scanner").start();
    }
}
