package com.dc.tuer.bean.notificationbean;

/**
 * 修改个人信息(绑定微信)
 */

public class EventUserDataChanged {
}
