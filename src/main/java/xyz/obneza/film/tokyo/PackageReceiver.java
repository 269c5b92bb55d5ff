/*
 * On every broadcast, refreshes the app list and sends ACTION_UPDATE_APPS only when the refresh
 * reports success; any Exception from either step is swallowed.
 */
package xyz.obneza.film.tokyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xyz.obneza.film.tokyo.system.AppListLoader;

public final class PackageReceiver
extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean success = AppListLoader.refreshApps(context);
            if (success) {
                context.sendBroadcast(new Intent("ACTION_UPDATE_APPS"));
            }
        } catch (Exception e) {
        }
    }
}
