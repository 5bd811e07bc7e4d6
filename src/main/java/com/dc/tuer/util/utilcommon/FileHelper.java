package com.dc.tuer.util.utilcommon;

import android.content.Context;

import java.io.File;

public class FileHelper {

    /**
     * Folder for compressed pictures: "image" under the app's external cache, or its internal
     * cache when there is no external storage. Created when missing.
     */
    public static File getImageCacheFolder(Context context) {
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File folder = new File(cache, "image");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
