/*
 * Builds a centered, full-width dialog on the dim_dialog style from the pop_phone layout. Callers
 * put text into phone_num with setphonemnum and attach one listener each to phone_qx and phone_hj.
 * The shown text can be read back with getPhone, for example from inside the phone_hj listener.
 */
package com.dc.tuer.util.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dc.tuer.R;
import com.dc.tuer.base.BaseDialog;

public class PhoneDailog extends BaseDialog{


    @BindView(R.id.phone_qx)
    TextView phoneQx;
    @BindView(R.id.phone_hj)
    TextView phoneHj;
    @BindView(R.id.phone_num)
    TextView phoneNum;
    private int selectpostion;
    public PhoneDailog(Context context) {
        super(context, R.style.dim_dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_phone;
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
    public void setqxlistnet(View.OnClickListener clickListener){
        phoneQx.setOnClickListener(clickListener);
    }
    public void setHujiaolistnet(View.OnClickListener clickListener){
        phoneHj.setOnClickListener(clickListener);
    }
    public void setphonemnum(String phonemum){
        phoneNum.setText(phonemum);
    }

    /**
     * Returns the current text of phone_num; if setphonemnum was never called, this is whatever
     * text the layout starts with.
     */
    public String getPhone(){
      return   phoneNum.getText().toString();
    }
    }
