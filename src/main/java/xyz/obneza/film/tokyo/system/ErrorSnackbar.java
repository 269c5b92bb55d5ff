/*
 * Shows a generic error message in a Snackbar that stays until dismissed. When detail text is
 * given, a Details action opens a dialog holding that text.
 */
package xyz.obneza.film.tokyo.system;

import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import xyz.obneza.film.analog.R;

public final class ErrorSnackbar {
    public static void showError(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, R.string.error_has_occurred, Snackbar.LENGTH_INDEFINITE);
        // Null or empty text adds no action, so the user sees only the generic message.
        if (!TextUtils.isEmpty(message)) {
            snackbar.setAction(R.string.details, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new android.support.v7.app.AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                }
            });
        }
        snackbar.show();
    }

    public static void showThrowableError(View view, Throwable throwable) {
        // Uses Throwable.toString, which by default gives the class name and message. A null
        // throwable leads to no Details action.
        String message = throwable == null ? null : throwable.toString();
        ErrorSnackbar.showError(view, message);
    }
}
