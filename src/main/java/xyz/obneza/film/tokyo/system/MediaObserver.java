/*
 * Sets a flag when the external images URI reports a change, so a caller can poll hasChanged and
 * clear it with reset. Registration happens in the constructor and lasts until unregister.
 */
package xyz.obneza.film.tokyo.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

public final class MediaObserver {
    private static final Uri imagesUri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private boolean changed;
    /**
     * new Handler() binds to the constructing thread's Looper, so this class must be built on a
     * thread that has one, and onChange runs there.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            changed = true;
        }
    };

    public MediaObserver(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(imagesUri, false, observer);
    }

    public void unregister(Context context) {
        if (observer != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public void reset() {
        changed = false;
    }
}
