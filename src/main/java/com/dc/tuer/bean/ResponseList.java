/*
 * One page of results: the items plus total, page number, page size and an order status.
 */
package com.dc.tuer.bean;

import java.util.List;

/**
 * 专门为后台服务器的List写的数据模型
 */
public class ResponseList<T> {
    public List<T> list;
    public int total;
    public int page;
    public int pageSize;
    public int orderStatus;
}
