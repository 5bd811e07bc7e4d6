/*
 * Builds a centered, full-width dialog on the dim_dialog style from the dialog_noti layout.
 * Callers set the text of phone_num, phone_qx and phone_hj, and attach one click listener to each
 * of phone_qx and phone_hj. getPhone reads back whatever text phone_num currently shows. Tapping
 * outside the dialog cancels it.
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

public class NotificationDailog extends BaseDialog{


    @BindView(R.id.phone_qx)
    TextView phoneQx;
    @BindView(R.id.phone_hj)
    TextView phoneHj;
    @BindView(R.id.phone_num)
    TextView phoneNum;
    private int selectpostion;
    public NotificationDailog(Context context) {
        super(context, R.style.dim_dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_noti;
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
    public void setQurenlistnet(View.OnClickListener clickListener){
        phoneHj.setOnClickListener(clickListener);
    }
    /**
     * In this dialog phone_num holds the message text, which is also what getPhone returns.
     */
    public void setNotiText(String text){
        phoneNum.setText(text);
    }

    public void setQxText(String content) {
        phoneQx.setText(content);
    }
    public void setQdText(String content){
        phoneHj.setText(content);
    }
    public String getPhone(){
      return   phoneNum.getText().toString();
    }
    }
