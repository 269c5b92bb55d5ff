/*
 * Writes debug and error entries to the Android log under the tag "Commons"; debug messages are
 * formatted with the US locale.
 */
package xyz.obneza.util;

import android.util.Log;

import java.util.Locale;

public final class CommonsLog {
    
    public static int debug(String message, Object... args) {
        return Log.d("Commons", String.format(Locale.US, message, args));
    }
    
    public static int logError(Throwable e) {
        return Log.e("Commons", "EXCEPTION", e);
    }
}
