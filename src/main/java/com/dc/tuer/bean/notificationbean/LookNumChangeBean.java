/*
 * Carries no data; the class type alone is the message.
 */
package com.dc.tuer.bean.notificationbean;

public class LookNumChangeBean {

}
