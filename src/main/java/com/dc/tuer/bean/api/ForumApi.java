/*
 * Relative request paths for the forum: categories, article lists and details, posting articles
 * and comments, the user's own posts, and one path for saving a delivery address.
 */
package com.dc.tuer.bean.api;

public interface ForumApi {




    // 文章类别
    String GET_BBS_CATEGORY = "/bbs_category/list";
    // 帖子列表
    String GET_BBS_LIST = "/bbs_article/list";
    // 文章详情
    String GET_BBS_INFO = "/bbs_article/info";
    // 发表文章
    String GET_BBS_ADD = "/bbs_article/add";
    // 发表评论
    String GET_BBS_COMMNET_ADD = "/bbs_comment/add";

    //置顶帖子列表
    String GET_BBS_TOP_LIST = "/bbs_article/list";

    //论坛评论列表
    String GET_FORUM_COMMENT = "/bbs_comment/list";

    /**
     * Paths for the current user's own comments and articles.
     */
    String GET_MYCOMMENT = "/user_bbs/myComment";
    String GET_BBS_MyArticle = "/user_bbs/myArticle";

    // 新增收货地址
    String GET_ADDRESS_ADD = "/user_address/edit";

}
