package com.dc.tuer.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment row of an article (type 1) or a road book (type 2), from /bbs_comment/list.
 * The adapters read imageList and originComment without null checks, so both getters never
 * return null; a quote whose nickname is null means the comment quotes nobody.
 */
public class ArticleComment {

    /**
     * avatar : https://...
     * content : 评论内容
     * imageList : ["https://..."]
     * originComment : {"nickname":"测试用户","content":"被回复的评论"}
     */
    private String avatar;
    private String content;
    private List<String> imageList = new ArrayList<>();
    private OriginCommentBean originComment = new OriginCommentBean();

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImageList() {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        return imageList;
    }

    public OriginCommentBean getOriginComment() {
        if (originComment == null) {
            originComment = new OriginCommentBean();
        }
        return originComment;
    }

    /**
     * The quoted parent comment.
     */
    public static class OriginCommentBean {
        private String nickname;
        private String content;

        public String getNickname() {
            return nickname;
        }

        public String getContent() {
            return content;
        }
    }
}
