/*
 * Builds a centered, full-width dialog on the dim_dialog style from the pop_binduser layout, and
 * lets callers attach a click listener to the ikonw button only. The overrides give BaseDialog the
 * layout id and the window setup, and tapping outside the dialog cancels it.
 */
package com.dc.tuer.util.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dc.tuer.R;
import com.dc.tuer.base.BaseDialog;

public class BindUserDailog extends BaseDialog{


    @BindView(R.id.phone_qx)
    TextView phoneQx;
    @BindView(R.id.phone_hj)
    TextView phoneHj;
    @BindView(R.id.phone_num)
    ImageView phoneNum;
    @BindView(R.id.ikonw)
    Button ikonw;
    private int selectpostion;
    public BindUserDailog(Context context) {
        super(context, R.style.dim_dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_binduser;
    }



    @Override
    protected void findViews() {
    }

    @Override
    protected void setWindowParam() {
        setWindowParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        setCanceledOnTouchOutside(true);

    }
//    图片弹框
    public void setknowistnet(View.OnClickListener clickListener){
        // This uses the view bound through @BindView, so it only works after view binding has
        // filled ikonw.
        ikonw.setOnClickListener(clickListener);
    }
   }
