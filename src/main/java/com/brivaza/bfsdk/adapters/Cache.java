package com.brivaza.bfsdk.adapters;

import android.content.Context;

import java.io.File;

/**
 * The app's cache directory.
 */
public class Cache {

    private final Context context;

    public Cache(Context context) {
        this.context = context;
    }

    /**
     * Deletes everything inside the cache directory; the directory itself stays. Settings are not
     * touched: callers reset them through SettingsManager.reset.
     */
    public void resetCache() {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            delete(file);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
