package com.dc.tuer;

import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.UserCheckActivity;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

@ContentView(R.layout.act_launch)
public class LaunchActivity extends FastActivity {
    @Bind(R.id.img)
    ImageView imageView;
    final Handler handler=new Handler();
    Runnable route;

    @Override
    protected void alreadyPrepared() {
        // Glide loads the launch image asynchronously while the 1500 ms delay below runs.
        Glide.with(this).load(R.drawable.launch).into(imageView);
        // After 1500 ms, route by whether a user is held. Both branches finish this activity, so
        // Back never returns to the splash.
        handler.postDelayed(route = new Runnable() {
            @Override
            public void run() {
                if(UserManager.getInstance().getUser()==null){
                    startActivity(new Intent(LaunchActivity.this,UserCheckActivity.class));
                    finish();
                }else {
                    startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                    finish();
                }
            }
        },1500);

    }

    // Leaving the splash drops the pending routing, so no screen opens after the app was left;
    // coming back to it waits the 1500 ms again.
    @Override
    protected void onStop() {
        handler.removeCallbacks(route);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(route, 1500);
    }
}
