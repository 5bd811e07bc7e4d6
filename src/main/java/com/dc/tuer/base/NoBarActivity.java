package com.dc.tuer.base;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dc.tuer.R;
import com.dc.tuer.util.BarUtil.StatusBarCompat;
import com.melrono.app.FastActivity;

/**
 * 讨论一点
 * 1、透明通知栏可以通过Theme设置
 * 2、内容全屏可通过Theme设置
 * 3、状态栏文字颜色通过代码判断设置，虽设置透明通知栏也能设置状态栏文字颜色
 * 4、无状态栏样式可通过代码设置，设置5.0以下透明通知栏会将5.0以上有效状态栏设置无效。
 **/
public class NoBarActivity extends FastActivity {
    /**
     * Set in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;
    public boolean isImmersive;

    @Override
    protected void alreadyPrepared() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder=ButterKnife.bind(this);
        isImmersive = false;
        // On 4.4 only the translucent status flag is set. On 5.0 and above, fitsSystemWindows is
        // also cleared and StatusBarCompat makes the bar transparent. Below 4.4 nothing changes
        // and isImmersive stays false.
        if (hasKitKat() && !hasLollipop()) {
            isImmersive = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setFitsSystemWindows(false);
            StatusBarCompat.translucentStatusBar(this, true);
            isImmersive = true;
        }

    }
    /**
     * 是否大于5.0
     *
     * @return
     */
    public static boolean hasLollipop() {
        // True on API 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 是否大于4.4
     *
     * @return
     */
    public static boolean hasKitKat() {
        // True on API 19 and above, which includes 5.0 and later. Callers pair it with
        // !hasLollipop() to single out 4.4.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    /**
     * Like setAlphaWindow, but draws the system bar backgrounds. Only on 5.0 and above is the
     * status bar painted with bar_white.
     */
    public void setSystemWindow() {
        if (hasKitKat() && !hasLollipop()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        } else if (hasLollipop()) {
            Window win = getWindow();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setFitsSystemWindows(false);
            StatusBarCompat.translucentStatusBar(this, true);
            win.setStatusBarColor(getResources().getColor(R.color.bar_white));

        }
    }

    public void setAlphaWindow(){
        if (hasKitKat() && !hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setFitsSystemWindows(false);
            StatusBarCompat.translucentStatusBar(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
