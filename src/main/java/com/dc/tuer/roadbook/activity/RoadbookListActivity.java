/*
 * Hosts a two-page pager of roadbook lists, a recommended list and the user's own list, with a
 * sliding tab strip above it. It also has a back button and a button that opens the roadbook
 * editor activity.
 */
package com.dc.tuer.roadbook.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;

import com.dc.tuer.R;
import com.dc.tuer.map.RoadBookActivity;
import com.dc.tuer.roadbook.fragment.MeRoadbookFragment;
import com.dc.tuer.roadbook.fragment.RecommendRoadbookFragment;
import com.melrono.adapter.CommonFragmentViewPagerAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_roadbooklist)
public class RoadbookListActivity extends FastActivity {
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.slitablayout)
    SlidingTabLayout slidingTabLayout;
    @Bind(R.id.tablayout)
    TabLayout tableLayout;
    @Override
    protected void alreadyPrepared() {
        List<Pair<String, Fragment>> pager = new ArrayList<>();
        pager.add(Pair.create("推荐", new RecommendRoadbookFragment()));
        pager.add(Pair.create("我的", new MeRoadbookFragment()));
        // Pages appear in the order they were added, so the first pair is the page shown when the
        // screen opens.
        viewPager.setAdapter(new CommonFragmentViewPagerAdapter(getSupportFragmentManager(), pager));
        // The strip takes its tabs from the pager's adapter, so the adapter has to be set before
        // this call.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Bind(R.id.img_back)
    private void fin() {
        finish();
    }
    @Bind(R.id.img_road_book)
    private void addRoadBook(){
            startActivity(RoadBookActivity.class);
    }
}
