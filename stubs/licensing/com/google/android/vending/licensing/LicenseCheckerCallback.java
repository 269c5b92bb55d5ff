// Stand-in for the licensing library's callback interface (not served by any registry).
package com.google.android.vending.licensing;

/**
 * What a licence check answers: allowed, not allowed, or an error in the app's own request.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    /**
     * This stub declares none of the library's error code constants.
     */
    void applicationError(int errorCode);
}
