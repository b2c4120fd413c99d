package com.cynodor.bluetipz.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Builds the intent that lets the user exempt the app from battery optimisation.
 */
public class PowerSaver {

    /**
     * Returns null below Android M or when the package is already exempt. With askDirectly the
     * intent asks for this package alone (the manifest then needs
     * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS); otherwise it opens the list of all apps.
     */
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean askDirectly) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return null;
        }

        if (askDirectly) {
            return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
        }
        return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    }
}
