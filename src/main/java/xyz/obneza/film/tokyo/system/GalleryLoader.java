/*
 * Loads the device's image list on a background task into a static cache shared by every instance,
 * and reports start, error and completion to a listener. A MediaObserver marks image changes, and
 * refreshIfChanged reloads only then. release stops observing and drops the context and listener,
 * so later results are not delivered.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.os.AsyncTask;

import xyz.obneza.film.tokyo.model.Photo;

import java.util.ArrayList;
import java.util.List;

public final class GalleryLoader {
    private static ArrayList<Photo> cache;

    private Context context;
    private LoadListener listener;
    private MediaObserver observer;

    public GalleryLoader(Context context, LoadListener listener) {
        this.context = context;
        this.listener = listener;
        this.observer = new MediaObserver(context);

        // An absent or empty cache triggers a load. Otherwise onLoadComplete fires at once, inside
        // the constructor.
        if (cache == null || cache.size() == 0) {
            load();
        } else {
            this.listener.onLoadComplete();
        }
    }

    public void refreshIfChanged() {
        if (observer.hasChanged()) {
            load();
        }
    }

    public void release() {
        observer.unregister(context);
        context = null;
        listener = null;
    }

    public void load() {
        // Reset before querying, so a change arriving during the query still marks the observer
        // and causes the next refresh.
        observer.reset();
        if (listener != null) {
            listener.onLoadStart();
        }

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void[] entries) {
                try {
                    return ImageQuery.queryImages(context);
                } catch (Exception e) {
                    // Any failure, including one caused by a context cleared through release, is
                    // returned as the result and reported through onLoadError.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    if (listener != null) {
                        listener.onLoadError((Exception) result);
                    }
                } else {
                    cache = (ArrayList<Photo>) result;

                    if (listener != null) {
                        listener.onLoadComplete();
                    }
                }
            }
        }.execute();
    }

    public boolean hasCache() {
        return cache != null;
    }

    public List<Photo> getCache() {
        return cache;
    }

    public interface LoadListener {
        void onLoadStart();
        void onLoadError(Exception ex);
        void onLoadComplete();
    }
}
