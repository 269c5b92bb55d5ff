/*
 * Sets text on a view only if it is a TextView, optionally formatting it first; both helpers
 * return that TextView, or null otherwise.
 */
package xyz.obneza.common.util;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class ViewTexts {
    
    public static TextView setText(View v, CharSequence text) {
        TextView tv = null;
        if (v instanceof TextView) {
            tv = (TextView) v;
            tv.setText(text);
        }
        return tv;
    }
    
    public static TextView setFormattedText(View v, String format, Object... args) {
        if (v == null) {
            return null;
        }
        // The US locale gives the same digits and decimal separators on every device.
        String text = String.format(Locale.US, format, args);
        return setText(v, text);
    }
}
