package com.melrono.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * 缩略图:长边不超过maxSize像素,以quality质量的JPEG写入outDir
     *
     * @return 新文件
     * @throws IOException 图片不能解码或不能写入
     */
    public static File getThumbImageFile(int maxSize, int quality, String srcPath, String outDir) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSize) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(srcPath, o);
        if (bm == null) throw new IOException("cannot decode " + srcPath);
        int side = Math.max(bm.getWidth(), bm.getHeight());
        if (side > maxSize) {
            float s = maxSize / (float) side;
            bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * s)), Math.max(1, Math.round(bm.getHeight() * s)), true);
        }
        File dir = new File(outDir);
        dir.mkdirs();
        File out = new File(dir, "thumb_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        return out;
    }
}
