/*
 * Reads and writes the camera, output and last-filter settings, one preference key per value,
 * through one shared SharedPreferences. Every getter and setter goes through getPreferences, so
 * whichever call comes first fixes the preferences for the rest of the process. A value's getter
 * and setter repeat the same key literal, and the two must stay identical.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton over the app's default shared preferences. Each getter passes the value returned while
 * its key has never been written.
 */
public final class Settings {
    /**
     * Created eagerly when the class loads.
     */
    private static final Settings instance = new Settings();
    /**
     * Null until the first getPreferences call.
     */
    private SharedPreferences prefs;

    public static Settings getInstance() {
        return instance;
    }

    /**
     * Cached from the first context passed in. Later calls reuse that instance and ignore their
     * own context.
     */
    private SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            // get default prefs
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    /**
     * Each key keeps one type. Reading a key with a getter of another type, such as getInt on a
     * boolean key, throws ClassCastException.
     */
    public int getCameraId(Context context) {
        return getPreferences(context).getInt("KEY_CAMERA_ID", 0);
    }

    public void setCameraId(Context context, int id) {
        // apply() writes to disk in the background, but the new value is visible to the getters at
        // once.
        getPreferences(context).edit().putInt("KEY_CAMERA_ID", id).apply();
    }

    public int getFlashMode(Context context) {
        return getPreferences(context).getInt("KEY_FLASH_MODE", 0);
    }

    public void setFlashMode(Context context, int mode) {
        getPreferences(context).edit().putInt("KEY_FLASH_MODE", mode).apply();
    }

    public int getGridMode(Context context) {
        // Defaults differ per key: grid 1, mirror on, resolution 2, quality 4, everything else 0
        // or false.
        return getPreferences(context).getInt("KEY_GRID_MODE", 1);
    }

    public void setGridMode(Context context, int mode) {
        getPreferences(context).edit().putInt("KEY_GRID_MODE", mode).apply();
    }

    public boolean isMirrorMode(Context context) {
        return getPreferences(context).getBoolean("KEY_MIRROR_MODE", true);
    }

    public void setMirrorMode(Context context, boolean mirrorMode) {
        getPreferences(context).edit().putBoolean("KEY_MIRROR_MODE", mirrorMode).apply();
    }

    public boolean isSaveOriginalCopy(Context context) {
        return getPreferences(context).getBoolean("KEY_SAVE_ORIGINAL_COPY", false);
    }

    public void setSaveOriginalCopy(Context context, boolean saveOriginalCopy) {
        getPreferences(context).edit().putBoolean("KEY_SAVE_ORIGINAL_COPY", saveOriginalCopy).apply();
    }

    public boolean isSaveLocationTags(Context context) {
        return getPreferences(context).getBoolean("KEY_SAVE_LOCATION_TAGS", false);
    }

    public void setSaveLocationTags(Context context, boolean saveLocationTags) {
        getPreferences(context).edit().putBoolean("KEY_SAVE_LOCATION_TAGS", saveLocationTags).apply();
    }

    /**
     * Resolution and quality are stored as plain indexes, and this class does not limit their
     * range.
     */
    public int getOutputResolution(Context context) {
        return getPreferences(context).getInt("KEY_OUTPUT_RESOLUTION", 2);
    }

    public void setOutputResolution(Context context, int resolution) {
        getPreferences(context).edit().putInt("KEY_OUTPUT_RESOLUTION", resolution).apply();
    }

    public int getOutputQuality(Context context) {
        return getPreferences(context).getInt("KEY_OUTPUT_QUALITY", 4);
    }

    public void setOutputQuality(Context context, int quality) {
        getPreferences(context).edit().putInt("KEY_OUTPUT_QUALITY", quality).apply();
    }

    /**
     * A null lastFilter removes the key, so getLastFilter returns the empty default again.
     */
    public void setLastFilter(Context context, String lastFilter) {
        getPreferences(context).edit().putString("KEY_LAST_FILTER", lastFilter).apply();
    }

    public String getLastFilter(Context context) {
        // An empty string means no filter has been stored yet.
        return getPreferences(context).getString("KEY_LAST_FILTER", "");
    }

}
