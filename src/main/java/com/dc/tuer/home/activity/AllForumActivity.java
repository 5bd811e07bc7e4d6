/*
 * Forum screen that embeds a ForumTypeFragment, built with -1, into the frame container. It opens
 * AddForumActivity when the edit icon is used, passing a category id. A type string arrives
 * through the launch data. The tab layout, pager, search field and frame are bound to views but
 * are not otherwise used by the code here.
 */
package com.dc.tuer.home.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dc.tuer.R;
import com.dc.tuer.bean.ForumCategory;
import com.dc.tuer.home.fragment.ForumTypeFragment;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_allforum)
public class AllForumActivity extends FastActivity {

    public static final String ARG_STRING_TYPE = "type";

    @Bind(R.id.tablayout)
    TabLayout mtablayout;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.img_edit)
    ImageView imgEdit;
    @Bind(R.id.search_view)
    EditText searchView;

    /**
     * Keyed by ARG_STRING_TYPE, so a caller must supply the value under "type".
     */
    @LocalData(ARG_STRING_TYPE)
    String type;

    ForumTypeFragment forumTypeFragment;

    private int categoryId;

    private List<ForumCategory> categoryList = new ArrayList<>();

    @Bind(R.id.frame)
    FrameLayout frameLayout;

    @Override
    protected void alreadyPrepared() {




        forumTypeFragment = ForumTypeFragment.getInstance(-1);
        // add() puts the fragment into R.id.frame without replacing anything. commit() is
        // asynchronous, so the fragment is attached after this method returns, not during it.
        getSupportFragmentManager().beginTransaction().add(R.id.frame,forumTypeFragment).commit();

    }


    /**
     * Bound to img_edit, the same view id as the imgEdit field.
     */
    @Bind(R.id.img_edit)
    private void addForum() {
        Intent intent = new Intent(AllForumActivity.this, AddForumActivity.class);
        // categoryId keeps its default of 0 here, because nothing in this class assigns it.
        intent.putExtra("categoryId", categoryId);
        startActivity(intent);
    }

    /**
     * Static helper that gets the input method service from v's context and asks it to hide the
     * keyboard for v's window; a flags value of 0 sets no extra hide conditions.
     */
    public static void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


}
