/*
 * Lets the user pick a city in one of three ways: from a pinyin-sorted list, from a row of
 * recently chosen cities, or by tapping the located city. The choice goes back to the caller as
 * the "city" extra with RESULT_OK, and it is also written into LocationManager's Location as
 * cityName. onCreate must call getTopView before either adapter setup, because the recent-city
 * RecyclerView and the main adapter both use the inflated header. Typing in the search box filters
 * the main list, and isResult plus mResultList then tell the click handler which list a tapped
 * position indexes.
 */
package com.dc.tuer.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dc.tuer.InterFace.OnListItemClickListener;
import com.dc.tuer.R;
import com.dc.tuer.bean.SortModel;
import com.dc.tuer.home.adapter.CityRecordAdapter;
import com.dc.tuer.home.adapter.CitySelectedAdapter;
import com.dc.tuer.manager.location.Location;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.util.SpUtil;
import com.dc.tuer.util.pinyin.PinyinComparator;
import com.dc.tuer.util.pinyin.PinyinUtils;
import com.dc.tuer.util.widget.SideBar;
import com.library.flowlayout.MeasureFlowLayoutManager;
import com.library.flowlayout.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//选择城市页面
public class CitySelectedActivity extends AppCompatActivity {

    @BindView(R.id.tv_current_city)
    TextView tvCurrentCity;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.relative_hot_back)
    RelativeLayout relativeHotBack;
    @BindView(R.id.search_view)
    EditText searchView;
    @BindView(R.id.relative_search)
    RelativeLayout relativeSearch;
    @BindView(R.id.recyclerView_city)
    RecyclerView recyclerViewCity;
    @BindView(R.id.relative_parent)
    RelativeLayout relativeParent;

    private View HeadView;
    private CityRecordAdapter cityRecordAdapter;
    private RecyclerView recyclerView_history;
    private TextView tv_title;
    private ImageView image_delete;
    private PinyinComparator pinyinComparator;
    private CitySelectedAdapter citySortAdapter;
    /**
     * Kept as a field because the side bar listener scrolls the list through it.
     */
    LinearLayoutManager manager;
    /**
     * Loaded from SpUtil under "recentdata" in onCreate and shown in place by CityRecordAdapter;
     * it gains one entry per main-list pick, then is deduplicated by name and saved back.
     */
    private List<SortModel> mRecentLsit = new ArrayList<>();
    /**
     * Full city list built from R.array.date and sorted once; an empty search hands this same list
     * object to the adapter.
     */
    private List<SortModel> SourceDateList;

    /**
     * Holds a copy of the last filtered list, so main-list positions can be resolved against what
     * the adapter was last given.
     */
    private List<SortModel> mResultList = new ArrayList<>();
    /**
     * False until filterData first runs and never reset afterwards, so from the first edit or
     * search tap on, list clicks index mResultList instead of SourceDateList.
     */
    boolean isResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selected);
        ButterKnife.bind(this);
        manager = new LinearLayoutManager(CitySelectedActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewCity.setLayoutManager(manager);

        // A null or empty stored list leaves mRecentLsit empty, and the recent adapter then shows
        // nothing.
        List<SortModel> recentdata = SpUtil.getList(CitySelectedActivity.this, "recentdata");
        if (recentdata != null && recentdata.size() > 0) {
            mRecentLsit.addAll(recentdata);
        }
        //初始化顶部布局
        getTopView();
        //最近访问数据集合
        setRecentListAdapter();
        //初始化数据适配器
        setSortCityAdapter();
        //获取用户定位城市
        getUserLocation();
        //搜索框监听
        addEditextListenner();
    }

    /**
     * 初始化搜索框
     */
    private void addEditextListenner() {
        /***
         * 实时搜索
         */
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //开始检索
                filterData(searchView.getText().toString());
            }
        });
    }

    /**
     * 获取用户城市定位数据
     */
    private void getUserLocation() {
        LocationManager instance = LocationManager.getInstance();
        Location location = instance.getLocation();
        // Shows locaCityName; tapping later copies this text into cityName, a separate field of
        // the same Location object.
        tvCurrentCity.setText(location.locaCityName);
        tvCurrentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击定位城市，返回上一界面
                Location locations = LocationManager.getInstance().getLocation();
                locations.cityName = tvCurrentCity.getText().toString();
                LocationManager.getInstance().updateLocation(locations);
                // Returns the located city as the "city" extra, as a chosen city is returned.
                setMyResult(locations.cityName);
            }
        });
    }

    /**
     * 城市选择点击事件
     */
    private void setSortCityAdapter() {
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = citySortAdapter.getPositionForSection(s.charAt(0));
                // A -1 result causes no scroll, so touching a letter that has no position leaves
                // the list where it is.
                if (position != -1) {
                    // A result of 0 scrolls to position 1 rather than 0.
                    if (position == 0) {
                        manager.scrollToPositionWithOffset(1, 0);
                    } else {
                        manager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });

        pinyinComparator = new PinyinComparator();
        // filledData attaches an index letter to each name before sorting, and the comparator and
        // side bar rely on that letter.
        SourceDateList = filledData(getResources().getStringArray(R.array.date));
        // 根据a-z进行排序
        Collections.sort(SourceDateList, pinyinComparator);
        citySortAdapter = new CitySelectedAdapter(CitySelectedActivity.this, SourceDateList, HeadView);
        recyclerViewCity.setAdapter(citySortAdapter);

        citySortAdapter.setOnListItemClickListener(new OnListItemClickListener() {
            @Override
            public void onItemClickListener(int position, View v) {
                // After any filtering, positions refer to mResultList, which matches the list last
                // passed to updateList.
                if (isResult) {
                    //说明是正在搜索的结果
                    SortModel sortResult = mResultList.get(position);
                    // The pick is appended at the end, so if the city was already present,
                    // removeDuplicate keeps the older, earlier entry and drops this one.
                    mRecentLsit.add(sortResult);
                    String name = sortResult.getName();
                    setMyResult(name);

                    //更新定位中的城市
                    Location locations = LocationManager.getInstance().getLocation();
                    locations.cityName = name;
                    LocationManager.getInstance().updateLocation(locations);

                } else {
                    SortModel sortModel = SourceDateList.get(position);
                    mRecentLsit.add(sortModel);
                    String name = sortModel.getName();
                    setMyResult(name);

                    //更新定位中的城市
                    Location locations = LocationManager.getInstance().getLocation();
                    locations.cityName = name;
                    LocationManager.getInstance().updateLocation(locations);
                }
                // finish() inside setMyResult only schedules the close, so the rest of this
                // handler still runs and the recent list is still deduplicated and saved.
                if (mRecentLsit != null && mRecentLsit.size() > 1) {
                    removeDuplicate(mRecentLsit);
                }
                //将  "最近访问" 地址数据存储到本地sp
                SpUtil.putList(CitySelectedActivity.this, "recentdata", mRecentLsit);
            }
        });

    }

    /**
     * 去除集合中名称重复的对象
     */
    private List<SortModel> removeDuplicate(List<SortModel> mRecentLsit) {
        // Keeps the first occurrence of each name and removes later ones, walking j downward so
        // that a removal never shifts an index not yet checked; for example, [A,B,A,C,B] becomes
        // [A,B,C].
        for (int i = 0; i < mRecentLsit.size() - 1; i++) {
            for (int j = mRecentLsit.size() - 1; j > i; j--) {
                if (mRecentLsit.get(j).getName().equals(mRecentLsit.get(i).getName())) {
                    mRecentLsit.remove(j);
                }

            }
        }
        // The same list is changed in place and returned; the caller ignores the return value.
        return mRecentLsit;
    }

    // 设置最近访问数据适配器
    private void setRecentListAdapter() {
        // Works directly on mRecentLsit, which onCreate has already filled, and depends on
        // getTopView having set recyclerView_history.
        cityRecordAdapter = new CityRecordAdapter(this, mRecentLsit);
        MeasureFlowLayoutManager flowLayoutManager = new MeasureFlowLayoutManager(this);

        // Adds 10dp of spacing between the recent-city chips.
        recyclerView_history.addItemDecoration(new SpaceItemDecoration(dp2px(10)));
        recyclerView_history.setLayoutManager(flowLayoutManager);
        recyclerView_history.setAdapter(cityRecordAdapter);
        cityRecordAdapter.setOnListItemClickListener(new OnListItemClickListener() {
            @Override
            public void onItemClickListener(int position, View v) {
                // The position indexes mRecentLsit directly; a recent pick does not reorder the
                // list or save it again.
                SortModel sortModel = mRecentLsit.get(position);
                String name = sortModel.getName();
                setMyResult(name);

                //更新定位中的城市
                Location locations = LocationManager.getInstance().getLocation();
                locations.cityName = name;
                LocationManager.getInstance().updateLocation(locations);
            }
        });

    }

    /**
     * Every selection path ends here, so the caller always receives the city name as the "city"
     * extra.
     */
    private void setMyResult(String city) {
        //将选中的结果返回到首页
        Intent intent = new Intent();
        intent.putExtra("city", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    //初始化RecyclerView头部布局
    private void getTopView() {
        // Inflated against recyclerViewCity with attachToRoot false, so the list supplies the
        // layout params while CitySelectedAdapter, which receives HeadView, places it.
        HeadView = LayoutInflater.from(CitySelectedActivity.this).inflate(R.layout.include_history_data, recyclerViewCity, false);
        recyclerView_history = HeadView.findViewById(R.id.recyclerView_history);
        tv_title = HeadView.findViewById(R.id.tv_title);
        image_delete = HeadView.findViewById(R.id.image_delete);
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空最近访问记录
                SpUtil.removeKey(CitySelectedActivity.this, "recentdata");
                mRecentLsit.clear();
                cityRecordAdapter = new CityRecordAdapter(CitySelectedActivity.this, mRecentLsit);
                MeasureFlowLayoutManager flowLayoutManager = new MeasureFlowLayoutManager(CitySelectedActivity.this);
                recyclerView_history.addItemDecoration(new SpaceItemDecoration(dp2px(10)));
                recyclerView_history.setLayoutManager(flowLayoutManager);
                recyclerView_history.setAdapter(cityRecordAdapter);
            }
        });
    }

    /**
     * 根据城市名称生成带首字母的数据
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(date[i]);
            // Only the first pinyin letter is kept and uppercased, so a name whose pinyin begins
            // with "b" is filed under "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setLetters(sortString.toUpperCase());
            } else {
                sortModel.setLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // With an empty query, the adapter receives SourceDateList itself rather than a copy.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A city matches if its name contains the query, or if its first-spell initials
                // start with the query as typed, lower-cased or upper-cased; so "bj" and "BJ" both
                // match initials "BJ".
                if (name.indexOf(filterStr) != -1
                        || PinyinUtils.getFirstSpell(name).startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        citySortAdapter.updateList(filterDateList);

        isResult = true;
        // mResultList is a separate list, so clearing it does not empty SourceDateList even when
        // filterDateList refers to it.
        mResultList.clear();
        mResultList.addAll(filterDateList);
    }

    /**
     * 将dp值转换为px值
     */
    private int dp2px(float value) {
        // Truncates to int: at a density of 2.0, 10dp gives 20px, and at 1.5, 10.5dp gives 15px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @OnClick({R.id.relative_hot_back, R.id.relative_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.relative_hot_back:
                finish();
                break;
            case R.id.relative_search:
                // The search button filters again with whatever is currently in the box.
                filterData(searchView.getText().toString());
                break;
        }
    }
}
