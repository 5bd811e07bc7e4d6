/*
 * Builds an Intent that opens another installed app's launcher activity, and tells whether the
 * running device matches fixed model, SDK and release combinations read from android.os.Build.
 * isDeviceSupported feeds the live Build values to matchesPraAl00 and returns false only on an
 * exact match.
 */
package com.lorlemex.mintlocksdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Iterator;

/**
 * 默认工具类
 */

public class DeviceUtils {

    /**
     * 获取启动其他APP的Intent
     *
     * @param context
     * @param packageName
     *
     * @return intent
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        PackageInfo launchPkgInfo = null;
        try {
            // An uninstalled package throws NameNotFoundException, which leaves launchPkgInfo null
            // so the method returns null.
            launchPkgInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (launchPkgInfo == null) {
            return null;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(launchPkgInfo.packageName);
        // Only the first activity in the package matching MAIN plus LAUNCHER is used; if there is
        // none, the result is null.
        Iterator<ResolveInfo> it = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0)
                .iterator();
        ResolveInfo resolveInfo;
        if (it.hasNext()) {
            resolveInfo = it.next();
        } else {
            resolveInfo = null;
        }
        if (resolveInfo != null) {
            String pkgName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets a non-Activity context start the activity, and REORDER_TO_FRONT moves
            // a running instance of it to the front of its task instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setComponent(new ComponentName(pkgName, className));
            return intent;
        }
        return null;
    }

    /**
     * 判断当前设备是否受支持（PRA-AL00、SDK 24、Android 7.0 的设备不支持）
     *
     * @return true - 设备支持
     */
    public static boolean isDeviceSupported() {
        if (matchesPraAl00(getModel(), getSdkInt(), getRelease())) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否为 PRA-AL00、SDK 24、Android 7.0 的设备
     *
     * @param sdk 那个sdk版本
     * @param release 发布版本
     * @param model 模型
     *
     * @return true -> 匹配
     */
    public static boolean matchesPraAl00(final String model, final int sdk, final String release) {
        // All three values must match exactly, with case-sensitive strings, so "PRA-AL00" on SDK
        // 25 returns false.
        if (model.equals("PRA-AL00") && sdk == 24 && release.equals("7.0")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为 A0001、SDK 18、Android 4.3 的设备
     *
     * @param sdk 那个sdk版本
     * @param release 发布版本
     * @param model 模型
     *
     * @return true -> 匹配
     */
    public static boolean matchesA0001(final String model, final int sdk, final String release) {
        // Same exact-match rule, for model A0001, SDK 18 and release "4.3".
        if (model.equals("A0001") && sdk == 18 && release.equals("4.3")) {
            return true;
        }
        return false;
    }

    /**
     * 设备型号
     *
     * @return 设备型号
     */
    private static String getModel() {
        return Build.MODEL;
    }

    /**
     * 发布的android 的SDK版本
     *
     * @return int版本
     */
    private static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 用户可见的版本字符串
     *
     * @return 用户可见的版本
     */
    private static String getRelease() {
        return Build.VERSION.RELEASE;
    }
}
