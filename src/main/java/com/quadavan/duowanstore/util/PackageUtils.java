/*
 * Wraps the PackageManager calls the store needs: whether an app is installed and how new it is,
 * launching it, handing an APK to the installer and listing installed packages.
 */
package com.quadavan.duowanstore.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

    /**
     * 0 when the package is not installed, 1 when it is installed at versionCode or newer, 2 when
     * an older version is installed.
     */
    public static int getInstalledType(Context context, String packageName, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Compared as plain numbers: with versionCode 5 asked, an installed 5 or 7 gives 1 and
            // an installed 4 gives 2.
            return info.versionCode >= versionCode ? 1 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void startApp(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity; then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Needed because the context may be no Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Asks the system installer to install the APK file.
     */
    public static void fixAPK(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The installed packages' names, comma-joined.
     */
    public static String getPackageNames(Context context) {
        StringBuilder names = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // The comma goes before every name but the first; with no packages the result is
            // empty.
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(info.packageName);
        }
        return names.toString();
    }
}
