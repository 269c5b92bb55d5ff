/*
 * When the process starts, loads the filters, prepares the date-stamp paint and clears the cached
 * app icons before any activity is created.
 */
package xyz.obneza.film.tokyo;

import xyz.obneza.film.tokyo.system.AppListLoader;
import xyz.obneza.film.tokyo.system.DateStampRenderer;
import xyz.obneza.film.tokyo.system.FilterManager;

public final class Application
extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FilterManager fm = FilterManager.getInstance();
        fm.loadFilters(this);

        DateStampRenderer renderer = DateStampRenderer.getInstance();
        renderer.initPaint(this);

        AppListLoader.clearIconCache(this);
    }
}
