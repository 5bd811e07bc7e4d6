/*
 * Relative request paths for image upload, base64 upload and the order server lookup.
 */
package com.dc.tuer.bean.api;

public interface CommandApi {

    String GET_UPLOAD_PIC = "/upload/image";

    String POST_UPLOAD_BASE64 ="/upload/base64";

    String GET_ORDER_SERVER ="/order/server";


}
