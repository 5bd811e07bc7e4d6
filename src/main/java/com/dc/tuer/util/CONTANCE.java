/*
 * Keeps the latest location in a shared static field, which is null until it is set.
 */
package com.dc.tuer.util;

import com.baidu.location.BDLocation;

public class CONTANCE {
    public static BDLocation bdLocation;
}
