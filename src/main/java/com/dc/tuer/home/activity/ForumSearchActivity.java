/*
 * Shows a search screen with saved search history. On setup it reads every SearchRecord from
 * FastDatabase and lays the records out as wrapped tags with 10dp spacing. A tap on the search
 * area flips isSeach; when it becomes true, the trimmed query goes to getBlurSeach, the hint is
 * cleared and the label changes to "取消". A tap on the back area finishes the screen, and
 * image_delete matches no case in the switch.
 */
package com.dc.tuer.home.activity;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.SearchRecord;
import com.dc.tuer.home.adapter.SearchHistoryAdapter;
import com.dc.tuer.util.RecyclerItemDecoration.SpaceItemDecoration;
import com.melrono.annotation.ContentView;
import com.melrono.db.FastDatabase;
import com.library.flowlayout.MeasureFlowLayoutManager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_hot_his_search)
public class ForumSearchActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.recyclerView_result)
    RecyclerView recyclerViewResult;

    @BindView(R.id.recyclerView_hot)
    RecyclerView recyclerViewHot;

    @BindView(R.id.recyclerView_history)
    RecyclerView recyclerViewHistory;

    @BindView(R.id.relative_search)
    RelativeLayout relativeSearch;

    @BindView(R.id.line_all)
    LinearLayout lineAll;

    @BindView(R.id.tv_seach)
    TextView tvSeach;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.search_view)
    EditText searchView;

    @BindView(R.id.image_delete)
    ImageView imageDelete;

    @BindView(R.id.relative_hot_back)
    RelativeLayout relativeHotBack;

    /**
     * Flips on each tap of the search area; only the change to true starts a search.
     */
    private boolean isSeach;

    SearchHistoryAdapter searchHistoryAdapter;


    /**
     * Starts as an empty list, so the adapter still gets a list when the database returns null.
     */
    private List<SearchRecord> searchRecordList = new ArrayList<>();


    @Override
    protected void alreadyPrepared() {

        super.alreadyPrepared();


        // The first read is only used for the null check; the list shown comes from a second read.
        List<SearchRecord> his = FastDatabase.getDefaultInstance(this).get(SearchRecord.class);
        if (his != null) {
            searchRecordList = FastDatabase.getDefaultInstance(this).get(SearchRecord.class);
        }
        // Auto-measure lets the history RecyclerView size itself to the wrapped tags.
        MeasureFlowLayoutManager flowLayoutManager = new MeasureFlowLayoutManager(this);
        flowLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewHistory.addItemDecoration(new SpaceItemDecoration(dp2px(10)));
        recyclerViewHistory.setLayoutManager(flowLayoutManager);
        recyclerViewHistory.setAdapter(searchHistoryAdapter = new SearchHistoryAdapter(this));
        searchHistoryAdapter.setData(searchRecordList);

    }

    @OnClick({R.id.relative_search, R.id.relative_hot_back, R.id.image_delete})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_hot_back:
                finish();
                break;
            case R.id.relative_search:
                // A second tap flips isSeach back to false without restoring the hint or the
                // label.
                isSeach = !isSeach;
                if (isSeach) {
                    // The query is trimmed and may be empty; it is passed on as it is.
                    String key = searchView.getText().toString().trim();
                    getBlurSeach(key);
                    searchView.setHint("");
                    tvSeach.setText("取消");
                }
                break;
        }
    }




    private void getBlurSeach(String key) {

    }


    /**
     * Converts dp to pixels for the current screen density and truncates toward zero, e.g. 10dp at
     * density 2.625 gives 26.25 and then 26.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
