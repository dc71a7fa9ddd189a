/*
 * Gives a folder under the app's private files directory by name, making it on first use.
 */
package com.quadavan.duowanstore.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The named folder under the app's private files, created when missing.
     */
    public static File getFileDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            // mkdirs also makes missing parent folders.
            dir.mkdirs();
        }
        return dir;
    }
}
