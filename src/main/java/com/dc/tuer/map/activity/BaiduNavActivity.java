/*
 * Hosts the bike navigation engine's guidance view and forwards this screen's lifecycle to it.
 */
package com.dc.tuer.map.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;

/**
 * Bike navigation: the guidance screen of the bike navigation engine, for the route NavActivity planned.
 */
public class BaiduNavActivity extends Activity {
    private BikeNavigateHelper navigateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigateHelper = BikeNavigateHelper.getInstance();
        // The helper builds its own view; if it returns none, no content view is set, but
        // navigation still starts.
        View view = navigateHelper.onCreate(this);
        if (view != null) {
            setContentView(view);
        }
        navigateHelper.startBikeNavi(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigateHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        navigateHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting here ends the engine's guidance together with the screen.
        navigateHelper.quit();
    }
}
