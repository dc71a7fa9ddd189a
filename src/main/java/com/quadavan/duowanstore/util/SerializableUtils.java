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
        // Files live in the serial subdirectory, and name is used as the file name as given.
        File xmlFile = new File(FileUtils.getFileDir(context, "serial"), name);
        return output(xmlFile, obj);
    }

    /**
     * Returns the absolute path on success. Returns null when the file cannot be created or
     * written, or when obj or anything it references is not Serializable.
     */
    public static String output(File xmlFile, Object obj) {
        ObjectOutputStream So = null;
        try {
            if (!xmlFile.exists()) {
                xmlFile.createNewFile();
            }
            if (!xmlFile.canWrite()) {
                return null;
            }
            // FileOutputStream truncates, so any earlier contents are replaced.
            So = new ObjectOutputStream(new FileOutputStream(xmlFile));
            So.writeObject(obj);
            So.flush();
            return xmlFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != So)
                try {
                    So.close();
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
        File xmlFile = new File(FileUtils.getFileDir(context, "serial"), name);
        return load(xmlFile, toValueType);
    }

    /**
     * Returns null when the file is missing or cannot be read. The cast is unchecked, so a stored
     * object of another type fails with ClassCastException at the caller, not here.
     */
    public static synchronized <T> T load(File xmlFile, Class<T> toValueType) {
        Object obj = null;

        if (xmlFile != null && xmlFile.exists()) {
            ObjectInputStream si = null;
            try {
                si = new ObjectInputStream(new FileInputStream(xmlFile));
                obj = si.readObject();
            } catch (Exception e) {
                Log.w("SerializableUtils", "load(): " + e.getMessage() + " name: " + xmlFile.getAbsolutePath());
            } finally {
                if (null != si)
                    try {
                        si.close();
                    } catch (IOException e) {
                    }
            }
        }

        return (T) obj;
    }

}
