// Stand-in for the licensing library's checker; there is no licence server here, so every check
// is refused.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers every checkAccess with dontAllow(NOT_LICENSED), posted to the main thread, unless
 * onDestroy came first.
 */
public class LicenseChecker {
    /** The reason a refusal carries: the server found no licence. */
    public static final int NOT_LICENSED = 0x0231;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    /**
     * All three arguments are ignored here; the library's checker keeps the policy and decodes the
     * key, throwing on one it cannot decode.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
