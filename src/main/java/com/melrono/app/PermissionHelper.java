package com.melrono.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限:全部已授予时立即执行granted,否则申请,结果由FastActivity.onRequestPermissionsResult转来
 */
public class PermissionHelper {
    private int mNextCode = 100;
    private final android.util.SparseArray<Runnable[]> mPending = new android.util.SparseArray<>();

    public void requestPermission(Activity activity, String[] permissions, Runnable granted, Runnable denied) {
        List<String> need = new ArrayList<>();
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) need.add(p);
        if (need.isEmpty()) {
            if (granted != null) granted.run();
            return;
        }
        int code = mNextCode++;
        mPending.put(code, new Runnable[]{granted, denied});
        ActivityCompat.requestPermissions(activity, need.toArray(new String[0]), code);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable[] r = mPending.get(requestCode);
        if (r == null) return;
        mPending.remove(requestCode);
        boolean ok = grantResults.length > 0;
        for (int g : grantResults) ok &= g == PackageManager.PERMISSION_GRANTED;
        Runnable next = ok ? r[0] : r[1];
        if (next != null) next.run();
    }
}
