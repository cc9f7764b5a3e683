/*
 * Fetches URLs into files named by the MD5 hex of the URL, in the prirara_http folder of the app
 * cache dir, with one download per URL at a time. load skips empty, non-http, already-cached or
 * in-flight URLs and otherwise enqueues the request on HttpClient. The callback writes the body to
 * a .tmp file, renames it into place and always frees the URL. isUrlCached only checks whether
 * that file exists.
 */
package com.prirara.lib.util;

import android.text.TextUtils;

import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.util.http.HttpCallback;
import com.prirara.lib.util.http.HttpClient;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads images into a file cache under the app's cache dir. Every instance shares the one cache.
 */
public class HttpLoader {

    private static HttpLoader instance;

    /**
     * URLs with a download in flight; add returning false means another call already started that
     * URL.
     */
    private static final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized HttpLoader getInstance() {
        if (instance == null) {
            instance = new HttpLoader();
        }
        return instance;
    }

    public void load(final String url) {
        // The add comes last and is the atomic step, so two concurrent calls for one URL cannot
        // both enqueue it.
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || isUrlCached(url) || !loading.add(url)) {
            return;
        }
        HttpClient.enqueue(url, new HttpCallback() {
            @Override
            public void onFailure(HttpRequest request, IOException e) {
                loading.remove(url);
                Logger.error("load " + url, e);
            }

            @Override
            public void onResponse(HttpResponse response) {
                try {
                    File file = cacheFile(url);
                    file.getParentFile().mkdirs();
                    // Writing to a side file first means isUrlCached never sees a partly written
                    // image.
                    File temp = new File(file.getPath() + ".tmp");
                    FileOutputStream out = new FileOutputStream(temp);
                    out.write(response.body);
                    out.close();
                    temp.renameTo(file);
                } catch (IOException e) {
                    Logger.error("save " + url, e);
                } finally {
                    // Freed in finally, even after a failed write, so a later load can retry the
                    // URL.
                    loading.remove(url);
                }
            }
        });
    }

    public boolean isUrlCached(String url) {
        // A null context gives false here, which also keeps cacheFile from being reached without a
        // cache dir.
        return !TextUtils.isEmpty(url) && ActivityHolder.context != null && cacheFile(url).exists();
    }

    private static File cacheFile(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so every name is exactly 32 hex characters.
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If MD5 is unavailable, the string hash is used as the name, which can be negative
            // and can collide.
            name = String.valueOf(url.hashCode());
        }
        return new File(ActivityHolder.context.getCacheDir(), "prirara_http/" + name);
    }
}
