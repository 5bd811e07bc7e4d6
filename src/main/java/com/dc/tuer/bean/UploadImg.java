package com.dc.tuer.bean;

/**
 * Reply of /upload/image and /upload/base64.
 */
public class UploadImg {

    /**
     * image : https://.../upload/xxx.jpg
     */
    private String image;

    public String getImage() {
        return image;
    }
}
