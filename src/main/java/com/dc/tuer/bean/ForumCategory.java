package com.dc.tuer.bean;

/**
 * One article category of /bbs_category/list; the forum screen keeps a list of them but reads
 * no field yet.
 */
public class ForumCategory {
}
