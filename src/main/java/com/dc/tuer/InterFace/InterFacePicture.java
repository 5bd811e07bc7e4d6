package com.dc.tuer.InterFace;

import java.util.List;

/**
 * Describe: 选图片结果回调接口
 */

public interface InterFacePicture {
    /**
     * Receives the file paths of the pictures the user picked.
     */
    void onPhotoResult(List<String> paths);
}
