/*
 * Keeps the library's persistent settings in a map that is read once from a serialized file and
 * rewritten in full after each put. Typed getters return 0, false or null when a key is missing or
 * holds another type. get and put synchronize on the store. The static putBoolean writes into the
 * shared ActivityHolder.ExtrasStore and does nothing until that store exists.
 */
package com.prirara.lib.common;

import android.content.Context;

import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Persistent key/value store of the library, kept in one file under the app's files dir and
 * written again after every put. Values that are not Serializable stay in memory only.
 */
public class PluginStorage {

    private final File file;

    private final HashMap<String, Object> values;

    @SuppressWarnings("unchecked")
    public PluginStorage(Context context) {
        file = new File(context.getFilesDir(), "prirara_extras.ser");
        HashMap<String, Object> loaded = new HashMap<String, Object>();
        // An unreadable or corrupt file is logged and the store starts empty; the next put then
        // overwrites the file.
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                loaded = (HashMap<String, Object>) in.readObject();
                in.close();
            } catch (Exception e) {
                Logger.error("read " + file, e);
            }
        }
        values = loaded;
    }

    public static void putBoolean(String key, boolean value) {
        if (ActivityHolder.ExtrasStore != null) {
            ActivityHolder.ExtrasStore.put(key, value);
        }
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        // A null value deletes the key, so putString(key, null) removes it.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        save();
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public long getLong(String key) {
        Object value = get(key);
        // Any Number counts, so an Integer saved under the key reads back as a long.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    /**
     * Only Serializable values are written, so other values last only while the process runs. The
     * copy is written to a temp file that is then renamed over the old one. A failed write is
     * logged, and the in-memory map keeps the new value.
     */
    private void save() {
        HashMap<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() instanceof Serializable) {
                copy.put(entry.getKey(), entry.getValue());
            }
        }
        try {
            File temp = new File(file.getPath() + ".tmp");
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
            out.writeObject(copy);
            out.close();
            temp.renameTo(file);
        } catch (Exception e) {
            Logger.error("write " + file, e);
        }
    }
}
