/*
 * Nested tab page for the user's side of the roadbook screen. One page holds the roadbooks the
 * user made and the other the roadbooks they collected, and a standard tab bar is bound to the
 * pager.
 */
package com.dc.tuer.roadbook.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;

import com.dc.tuer.R;
import com.melrono.adapter.CommonFragmentViewPagerAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路制作---->我的页面
 */
@ContentView(R.layout.frag_meroadbook)
public class MeRoadbookFragment extends FastFragment {
    @Bind(R.id.tablayout)
    TabLayout tablayout;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    @Override
    protected void alreadyPrepared() {
        List<Pair<String, Fragment>> pager = new ArrayList<>();
        pager.add(Pair.create("我的制作", new MemakeRoadbookFragment()));
        pager.add(Pair.create("我的收藏", new MeCollecRoadbookFragment()));
        // The child fragment manager is used because these pages live inside this fragment rather
        // than directly in the activity.
        viewpager.setAdapter(new CommonFragmentViewPagerAdapter(getChildFragmentManager(), pager));
        // The tab bar is set up after the adapter so it can build its tabs from the pages.
        tablayout.setupWithViewPager(viewpager);
    }

}
