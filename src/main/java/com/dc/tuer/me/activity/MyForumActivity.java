/*
 * Shows the user's forum activity as three swipeable tabs. Each tab is a fragment paired with its
 * title, the list is handed to a fragment pager adapter, and the TabLayout is linked to the
 * ViewPager so tabs and pages stay in step.
 */
package com.dc.tuer.me.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.me.fragment.MyForumCommentFragment;
import com.dc.tuer.me.fragment.MyForumFragment;
import com.dc.tuer.me.fragment.MyForumReplyFragment;
import com.melrono.adapter.CommonFragmentViewPagerAdapter;
import com.melrono.annotation.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_myforum)
public class MyForumActivity extends BaseActivity {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
        // The back button is wired by hand here because only views are bound by annotation in this
        // class.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // List order sets both tab order and page index: 0 travel notes, 1 replies, 2 comments.
        List<Pair<String, Fragment>> pager = new ArrayList<Pair<String, Fragment>>();
        pager.add(Pair.create("我的游记", new MyForumFragment()));
        pager.add(Pair.create("我的回复", new MyForumReplyFragment()));
        pager.add(Pair.create("我的评论", new MyForumCommentFragment()));
        viewpager.setAdapter(new CommonFragmentViewPagerAdapter(getSupportFragmentManager(), pager));
        // The tabs are built from the pager's adapter, so the adapter must be set on the ViewPager
        // before this call.
        tablayout.setupWithViewPager(viewpager);

    }
}
