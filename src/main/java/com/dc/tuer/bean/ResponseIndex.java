/*
 * Bundles the home page payload as four lists: banners, scenic spots, road books and articles.
 */
package com.dc.tuer.bean;

import java.io.Serializable;
import java.util.List;

public class ResponseIndex implements Serializable{

    public List<Banner> banner;
    public List<SpotBean> spot;
    public List<RoadbookInfoBean> road;
    public List<ForumDetails> article;

    /**
     * One banner entry: name and image, plus jumpType, jumpId and jumpUrl, with jumpUrl left empty
     * in the sample.
     */
    public class Banner  implements Serializable{
        /**
         * bannerId : 1
         * name : banner1
         * jumpType : 1
         * jumpId : 1
         * jumpUrl :
         */

        public int bannerId;
        public String name;
        public String image;
        public String jumpType;
        public int jumpId;
        public String jumpUrl;
    }




}
