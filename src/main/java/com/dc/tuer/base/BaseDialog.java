package com.dc.tuer.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

/**
 * Subclasses supply the layout, view lookup and window setup. The constructors call getLayoutId
 * and findViews, so subclass field initializers have not run yet when those are called.
 */
public abstract class BaseDialog extends Dialog {
    public Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        findViews();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        findViews();
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        findViews();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowParam();
    }

    abstract protected void findViews();

    abstract protected int getLayoutId();

    abstract protected void setWindowParam();

    /*
     设置dialog布局，-1表示铺满父窗口，-2表示包裹内容
     */
    public void setWindowParams(int gravity) {
        // The one-argument form fills the parent in both directions.
        setWindowParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, gravity);
    }

    public void setWindowParams(int height, int gravity) {
        setWindowParams(WindowManager.LayoutParams.MATCH_PARENT, height, gravity);
    }

    public void setWindowParams(int width, int height, int gravity) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = gravity;
        dialogWindow.setAttributes(lp);
    }

}
