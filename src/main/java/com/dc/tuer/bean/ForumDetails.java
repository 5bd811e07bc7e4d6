package com.dc.tuer.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum article or travel diary: /bbs_article/list, /bbs_article/info, /user_bbs/myArticle and
 * the article list of /index/index. imageList is never null; 0-1 pictures give the one-picture
 * row, more give the picture grid.
 */
public class ForumDetails {

    /**
     * articleId : 1
     * title : 旅游日记
     * content : <p>旅游日记</p>
     * nickname : 测试用户
     * avatar : https://...
     * addTime : 2018-01-01 12:00:00
     * replyTotal : 1
     * viewTotal : 1
     * imageList : ["https://..."]
     */
    private int articleId;
    private String title;
    private String content;
    private String nickname;
    private String avatar;
    /**
     * "yyyy-MM-dd HH:mm:ss"; the lists show its first 10 characters.
     */
    private String addTime;
    private int replyTotal;
    public int viewTotal;
    private List<String> imageList = new ArrayList<>();

    public int getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getReplyTotal() {
        return replyTotal;
    }

    public List<String> getImageList() {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        return imageList;
    }
}
