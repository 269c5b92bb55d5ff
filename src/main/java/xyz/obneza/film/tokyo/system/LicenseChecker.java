/*
 * Runs a Google Play licensing check through one shared instance and records the verdict in
 * allowed. That field starts true and changes only when the callback hears an answer.
 * startLicenseCheck builds the library checker and starts an asynchronous check, and
 * stopLicenseCheck tears that checker down. Errors from either step are logged, not thrown.
 */
package xyz.obneza.film.tokyo.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import xyz.obneza.util.CommonsLog;
import xyz.obneza.film.analog.R;

public final class LicenseChecker {
    private static final LicenseChecker instance = new LicenseChecker();

    // 20-byte salt for the license obfuscator; set the app's own values here.
    private static final byte[] salt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };


    private com.google.android.vending.licensing.LicenseChecker checker;
    private boolean allowed = true;

    /**
     * allow and dontAllow overwrite allowed, while applicationError leaves it as it was.
     */
    private LicenseCheckerCallback callback = new LicenseCheckerCallback() {
        @Override
        public void allow(int reason) {
            allowed = true;
            CommonsLog.debug("%s", "LicenseService.allow");
        }

        @Override
        public void dontAllow(int reason) {
            allowed = false;
            CommonsLog.debug("%s", "LicenseService.dontAllow");
        }

        @Override
        public void applicationError(int errorCode) {}
    };

    private LicenseChecker() {}

    public static LicenseChecker getInstance() {
        return instance;
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void startLicenseCheck(Context context) {
        try {
            String pkgName = context.getPackageName();
            String androidId = getAndroidId(context);
            // Built from the salt, package name and Android ID, so the policy's saved data is tied
            // to this app on this device.
            AESObfuscator deviceId = new AESObfuscator(salt, pkgName, androidId);
            ServerManagedPolicy policy = new ServerManagedPolicy(context, deviceId);

            String key = context.getString(R.string.license_public_key);
            // Each call builds a new checker and replaces the reference, so stopLicenseCheck
            // reaches only the latest one.
            checker = new com.google.android.vending.licensing.LicenseChecker(context, policy, key);
            checker.checkAccess(callback);
        } catch (Exception e) {
            CommonsLog.logError(e);
        }
    }

    public void stopLicenseCheck() {
        try {
            // Before any start, checker is null; the resulting exception is caught and logged.
            checker.onDestroy();
        } catch (Exception e) {
            CommonsLog.logError(e);
        }
    }
}
