/*
 * Lets a token holder choose between creating a new account and binding an existing one. Both
 * choices forward verify_token under the target screen's ARG_STRING_TOKEN key, start that screen
 * and finish this one, so back from either target skips this chooser.
 */
package com.dc.tuer.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;

@ContentView(R.layout.act_loginbinduser)
public class LoginBindUserActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.xinyonghu)
    Button xinyonghu;
    @BindView(R.id.banding)
    Button banding;
    @BindView(R.id.height1)
    LinearLayout height1;
    /**
     * Received under ARG_STRING_TOKEN and passed on unchanged to whichever screen the user picks.
     */
    @LocalData(ARG_STRING_TOKEN)
    String verify_token;
    public static final String ARG_STRING_TOKEN = "verify_token";

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
    }

    @OnClick({R.id.back, R.id.banding, R.id.xinyonghu})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xinyonghu:
                // The extra key is taken from the target class, so both screens must keep the same
                // key value for the token to arrive.
                Intent newUserIntent = new Intent(this, LoginBindNewUseActivity.class);
                newUserIntent.putExtra(LoginBindNewUseActivity.ARG_STRING_TOKEN,verify_token);
                startActivity(newUserIntent);
                // Finishing here removes the chooser from the back stack; back from the next
                // screen goes to whatever was below it.
                finish();
                break;
            case R.id.banding:
                // The existing-account path forwards the same token under
                // LoginBindOldUserActivity's key.
                Intent intent = new Intent(this, LoginBindOldUserActivity.class);
                intent.putExtra(LoginBindOldUserActivity.ARG_STRING_TOKEN,verify_token);
                startActivity(intent);
                finish();
                break;
        }
    }
}
