package com.prirara.lib.util;

import android.text.TextUtils;
import android.util.Base64;

import com.prirara.lib.plugin.ActivityHolder;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

/**
 * Random ids and the decoding of the config protocol (Base64 of the UTF-8 text XORed with the key).
 */
public final class RandomUtils {

    private static final Random random = new Random();

    private static String sessionId;

    private RandomUtils() {
    }

    public static String decode(String content, String key) {
        byte[] data = Base64.decode(content, Base64.DEFAULT);
        if (!TextUtils.isEmpty(key)) {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Kept in the store under "device_token", so it stays the same across starts.
     */
    public static String getDeviceToken() {
        String token = ActivityHolder.ExtrasStore.getString("device_token");
        if (TextUtils.isEmpty(token)) {
            token = newId();
            ActivityHolder.ExtrasStore.putString("device_token", token);
        }
        return token;
    }

    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = newId();
        }
        return sessionId;
    }

    public static int nextInt(int max) {
        return max <= 0 ? 0 : random.nextInt(max);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
