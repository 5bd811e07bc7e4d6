/*
 * Request paths for listing, viewing and editing road books and for their comments.
 */
package com.dc.tuer.bean.api;

public interface RoadBookApi {


    String GET_ROAD_LIST = "/road/list";

    String GET_ROAD_INFO = "/road/info";

    String GET_ROAD_EDIT = "/road/edit";

    /**
     * Same path as ForumApi.GET_FORUM_COMMENT.
     */
    String GET_ROAD_COMMENT = "/bbs_comment/list";
}
