package com.melrono.app;

/**
 * 拍照结果,见FastActivity.openCamera
 */
public interface PhotoResultListener {
    /**
     * @param path 照片文件路径
     */
    void onPhotoResult(String path);
}
