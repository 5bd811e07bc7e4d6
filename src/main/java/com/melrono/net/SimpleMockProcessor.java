package com.melrono.net;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模拟请求:回复内容来自assets中的文件,不走网络
 */
public class SimpleMockProcessor {
    private final File mFile;
    private final AssetManager mAssets;

    public SimpleMockProcessor(File file, AssetManager assets) {
        mFile = file;
        mAssets = assets;
    }

    byte[] process() throws IOException {
        try (InputStream in = mAssets.open(mFile.getPath())) {
            return Request.readAll(in);
        }
    }
}
