/*
 * Saves objects to files with Java serialization and reads them back. The Context overloads place
 * a caller-named file in the "serial" directory from FileUtils.getFileDir and hand off to the File
 * overloads. output returns the file's absolute path, or null on any failure; load returns null
 * when the file is absent or reading fails.
 */
package com.quadavan.duowanstore.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtils {

    /**
     * 持久化对象，序列化对象
     *
     * @param context
     * @param name
     * @param obj
     */
    public static String output(Context context, String name, Object obj) {
        File file = new File(FileUtils.getFileDir(context, "serial"), name);
        return output(file, obj);
    }

    public static String output(File file, Object obj) {
        ObjectOutputStream out = null;
        try {
            // The file is created first so canWrite can be checked; an IOException here lands in
            // the catch and yields null.
            if (!file.exists()) {
                file.createNewFile();
            }
            if (!file.canWrite()) {
                return null;
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close errors are ignored and do not change the returned result.
            if (null != out)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * 加载持久化数据
     *
     * @param context
     * @param name
     * @return
     */
    public static <T> T load(Context context, String name, Class<T> toValueType) {
        File file = new File(FileUtils.getFileDir(context, "serial"), name);
        return load(file, toValueType);
    }

    /**
     * Synchronized on the class, so concurrent loads run one at a time.
     */
    public static synchronized <T> T load(File file, Class<T> toValueType) {
        Object obj = null;

        if (file != null && file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                obj = in.readObject();
            } catch (Exception e) {
                // Read failures are only logged, and obj stays null.
                Log.w("SerializableUtils", "load(): " + e.getMessage() + " name: " + file.getAbsolutePath());
            } finally {
                if (null != in)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
            }
        }

        // Unchecked cast: because of erasure, a stored object of another type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) obj;
    }

}
