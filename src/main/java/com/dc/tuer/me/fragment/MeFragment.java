/*
 * Shows the user's avatar on the "me" menu page and opens the matching screen for each menu entry.
 * On preparation it reads UserManager's login flag to choose between loading the user's avatar and
 * showing the default head image. A user-data-changed event reloads the avatar. Most entries open
 * their activity directly. The person-info entry sends a signed-out user to the login screen
 * instead, and the about entry passes a page address and a title to the web screen.
 */
package com.dc.tuer.me.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.notificationbean.EventUserDataChanged;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.me.activity.MeSettingActivity;
import com.dc.tuer.me.activity.MyCouponActivity;
import com.dc.tuer.me.activity.MyDepositActivity;
import com.dc.tuer.me.activity.MyForumActivity;
import com.dc.tuer.me.activity.MyOrderListActivity;
import com.dc.tuer.me.activity.PersonInfoActivity;
import com.dc.tuer.me.activity.WebActivity;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastFragment;
import com.melrono.widget.RoundImageView;

/**
 * 主界面我的菜单页
 * 个人中心部分请查看PersonInfoActivity
 */
@ContentView(R.layout.frag_me)
public class MeFragment extends FastFragment {
    /**
     * Arguments key shared by getInstance and the type field, so both must use this same constant.
     */
    public static final String ARG_STRING_TYPE = "type";

    @Bind(R.id.img_head)
    RoundImageView avatar;
    @LocalData(ARG_STRING_TYPE)
    String type;

    /**
     * Stores type in the fragment's arguments rather than a field, so Android can restore it when
     * it recreates the fragment.
     */
    public static MeFragment getInstance(String type) {
        Bundle bundle = new Bundle();
        MeFragment userInfoFragment = new MeFragment();
        bundle.putString(ARG_STRING_TYPE, type);
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    @Override
    protected void alreadyPrepared() {
        // Login is checked once, at preparation. Later changes reach the avatar only through
        // updataInfo.
        if (UserManager.getInstance().isLogin()) {
            inflateUserData();
        } else {
            logoutState();
        }
    }

    //  个人中心
    @Bind(R.id.persoin)
    private void personinfo() {
        if (UserManager.getInstance().isLogin())
            startActivity(PersonInfoActivity.class);
        else
            startActivity(LoginActivity.class);
    }

    /**
     * Reloads the avatar from the current user whenever a user-data-changed event arrives.
     */
    @Event
    private void updataInfo(EventUserDataChanged dataChanged) {
        inflateUserData();
    }

    private void inflateUserData() {
        // If the avatar address fails to load, Glide shows the default head drawable instead.
        Glide.with(getActivity()).load(UserManager.getInstance().getUser().avatar).error(R.drawable.me_touxiang).into(avatar);
    }

    private void logoutState() {
        Glide.with(getActivity()).load(R.drawable.me_touxiang).into(avatar);
    }


    // 我的订单
    @Bind(R.id.order)
    private void order() {
        startActivity(MyOrderListActivity.class);
    }


    //    关于我们
    @Bind(R.id.guanyu)
    private void guanyu() {
        // Passes the page address and the title as the extras named url and title.
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("url", "https://app.example/web/pages/my/aboutus.html?isApp=1");
        intent.putExtra("title", "关于我们");
        startActivity(intent);
    }

    //用户论坛
    @Bind(R.id.jump_article)
    private void jumpArticle() {
        startActivity(MyForumActivity.class);
    }

    //我的押金
    @Bind(R.id.jump_deposit)
    private void jumpDeposit() {
        startActivity(MyDepositActivity.class);
    }

    @Bind(R.id.jum_quan)
    private void jumQuan() {
        startActivity(MyCouponActivity.class);
    }

    //设置
    @Bind(R.id.sett)
    private void sett() {
        startActivity(MeSettingActivity.class);
    }
}
