package xyz.obneza.film.tokyo.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.b.a.a.a.a_2;

import xyz.obneza.util.CommonsLog;
import xyz.obneza.film.analog.R;

public final class LicenseChecker {
    private static final LicenseChecker instance = new LicenseChecker();

    // 20-byte salt for the license obfuscator; set the app's own values here.
    private static final byte[] salt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };


    private com.b.a.a.a.c checker;
    /**
     * Starts true, so the app counts as allowed until a response arrives.
     */
    private boolean allowed = true;

    private com.b.a.a.a.d callback = new com.b.a.a.a.d() {
        @Override
        public void a(int reason) {
            // Sets allowed to true.
            allowed = true;
            CommonsLog.debug("%s", "LicenseService.allow");
        }

        @Override
        public void b(int reason) {
            // Sets allowed to false.
            allowed = false;
            CommonsLog.debug("%s", "LicenseService.dontAllow");
        }

        @Override
        public void c(int reason) {}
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
            // The device identity combines the salt, the package name and ANDROID_ID.
            a_2 deviceId = new a_2(salt, pkgName, androidId);
            com.b.a.a.a.k policy = new com.b.a.a.a.k(context, deviceId);

            String key = context.getString(R.string.license_public_key);
            checker = new com.b.a.a.a.c(context, policy, key);
            checker.a(callback);
        } catch (Exception e) {
            CommonsLog.logError(e);
        }
    }

    public void stopLicenseCheck() {
        try {
            // Exceptions, including a null checker, are logged rather than thrown.
            checker.a();
        } catch (Exception e) {
            CommonsLog.logError(e);
        }
    }
}
