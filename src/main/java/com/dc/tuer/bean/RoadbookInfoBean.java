package com.dc.tuer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Describes one road book: author, text, image, distance, speed and time, counts of likes, replies
 * and views, the viewer's like and collect flags, and the route as coordinate pairs.
 */
public class RoadbookInfoBean implements Serializable {

    /**
     * roadId : 1
     * uid : 1
     * distance : 10
     * useTime : 1
     * speed : 速度
     * content : 旅游日记旅游日记旅游日记旅游日记旅游日记旅游
     * upTotal : 1
     * nickname : 测试用户
     * replyTotal : 1
     * viewTotal : 1
     */
    public int isCollect;
    public int isUp;
    public int roadId;
    public int uid;
    public String image;
    public String detail;
    public String title;
    public String distance;
    public String useTime;
    public String speed;
    public String content;
    public int upTotal;
    public String addTime;
    public String nickname;
    public String avatar;
    public int replyTotal;
    public int viewTotal;
    /**
     * The route as a list of points, each point itself a list of Double values.
     */
    public List<List<Double>> pointList;
}
