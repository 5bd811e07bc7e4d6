/*
 * Settings screen. Methods tagged with @Bind handle the views of the same id: back closes the
 * screen, logout clears the session and opens LoginActivity, and three rows open WebActivity with
 * a page address and a title passed as "url" and "title" extras.
 */
package com.dc.tuer.me.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dc.tuer.R;
import com.dc.tuer.manager.user.UserManager;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

/**
 * 设置类
 */
@ContentView(R.layout.act_setting)
public class MeSettingActivity extends FastActivity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.logout)
    RelativeLayout logout;
    @Bind(R.id.rl_banben)
    RelativeLayout rlBanben;
    @Bind(R.id.rl_bangzhu)
    RelativeLayout rlBangzhu;
    @Bind(R.id.rl_xieyi)
    RelativeLayout rlXieyi;

    @Override
    protected void alreadyPrepared() {

    }

    @Bind(R.id.img_back)
    private void fin() {
        finish();
    }

    @Bind(R.id.logout)
    private void logout() {
        // The user is logged out before LoginActivity starts, and finish() keeps back from
        // returning to settings.
        UserManager.getInstance().logout();
        startActivity(LoginActivity.class);
        finish();
    }

    @Bind(R.id.rl_bangzhu)
    private void bangzhu() {
        // WebActivity reads the "url" and "title" extras; the same pair is used by all three web
        // rows.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://app.host.example/web/pages/my/help.html?isApp=1");
        intent.putExtra("title", "使用帮助");
        startActivity(intent);
    }

    @Bind(R.id.rl_xieyi)
    private void xieyi() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://app.host.example/web/pages/my/userProtocol.html?isApp=1");
        intent.putExtra("title", "用户协议");
        startActivity(intent);
    }

    @Bind(R.id.rl_banben)
    private void banben() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://app.host.example/web/pages/my/version.html?isApp=1");
        intent.putExtra("title", "版本说明");
        startActivity(intent);
    }


}
