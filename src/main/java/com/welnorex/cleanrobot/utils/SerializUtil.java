package com.welnorex.cleanrobot.utils;

import android.content.Context;

import com.mivevo.utils.LogUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps objects as Java-serialized private files (lists of beans, map bytes); one lock per file, as
 * io threads write while the UI thread reads.
 */
public class SerializUtil {
    private static final String TAG = "SerializUtil";
    private static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<>();

    private static Object lock(String name) {
        LOCKS.putIfAbsent(name, new Object());
        return LOCKS.get(name);
    }

    public static void serializ(Object obj, Context context, String name) {
        synchronized (lock(name)) {
            try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
                out.writeObject(obj);
            } catch (Exception e) {
                LogUtils.e(TAG, "serializ " + name, e);
            }
        }
    }

    /** The stored object, or null when the file is missing or unreadable. */
    public static Object derializObject(Context context, String name) {
        synchronized (lock(name)) {
            if (!context.getFileStreamPath(name).exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
                return in.readObject();
            } catch (Exception e) {
                LogUtils.e(TAG, "derializObject " + name, e);
                return null;
            }
        }
    }

    public static void deleteCacheFile(Context context, String name) {
        synchronized (lock(name)) {
            context.deleteFile(name);
        }
    }
}
