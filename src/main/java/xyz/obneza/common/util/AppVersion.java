package xyz.obneza.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import xyz.obneza.util.CommonsLog;

public final class AppVersion {
    
    /**
     * Convenience function for PackageManager.getPackageInfo(String, int)
     * on this application's package.
     * 
     * @param context
     *      used to get the PackageManager
     * @param flags
     *      passed to getPackageInfo
     * @return package information
     * @throws PackageManager.NameNotFoundException
     *      from PackageManager.getPackageInfo(String, int)
     * @see android.content.pm.PackageManager#getPackageInfo(String, int)
     */
    private static PackageInfo getPackageInfo(Context context, int flags)
    throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Flags 0 requests no optional fields, and versionName does not need any.
        return pm.getPackageInfo(context.getPackageName(), flags);
    }
    
    public static String getVersionName(Context context) {
        String name;
        try {
            PackageInfo info = getPackageInfo(context, 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CommonsLog.logError(e);
            name = "";
        }
        return name;
    }
}
