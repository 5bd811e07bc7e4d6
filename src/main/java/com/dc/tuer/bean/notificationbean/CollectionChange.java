package com.dc.tuer.bean.notificationbean;

/**
 * 收藏
 */

public class CollectionChange {
}
