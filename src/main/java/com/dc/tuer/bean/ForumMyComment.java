package com.dc.tuer.bean;

/**
 * One of the user's own comments (/user_bbs/myComment) with the article it was left on.
 */
public class ForumMyComment {

    /**
     * articleId : 1
     * articleTitle : 旅游日记
     * articleImage : https://...
     * nickname : 测试用户
     * avatar : https://...
     * content : 评论内容
     * addTime : 2018-01-01 12:00:00
     */
    private int articleId;
    private String articleTitle;
    private String articleImage;
    private String nickname;
    private String avatar;
    private String content;
    private String addTime;

    public int getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleImage() {
        return articleImage;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }
}
