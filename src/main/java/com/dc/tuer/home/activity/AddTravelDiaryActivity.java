/*
 * Screen bound to the add_travel_diary layout; its alreadyPrepared hook does no setup, so the
 * screen is the layout alone.
 */
package com.dc.tuer.home.activity;

import com.dc.tuer.R;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

/**
 * 写旅游日记
 */
@ContentView(R.layout.add_travel_diary)
public class AddTravelDiaryActivity extends FastActivity{
    @Override
    protected void alreadyPrepared() {

    }
}
