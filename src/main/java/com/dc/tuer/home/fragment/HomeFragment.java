/*
 * Builds the home screen from one GET /index/index request, sent with the user's ticket and the
 * current city name. A status-200 reply is stored in responseIndex, and initdate then fills the
 * banner and the spot, road and article lists from it. The same request runs again when a
 * location-change or look-count event arrives. Banner taps and several buttons open other screens,
 * and the road-book button sends signed-out users to login instead.
 */
package com.dc.tuer.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseIndex;
import com.dc.tuer.bean.notificationbean.EventLocationChanged;
import com.dc.tuer.bean.notificationbean.LookNumChangeBean;
import com.dc.tuer.home.activity.AllForumActivity;
import com.dc.tuer.home.activity.CitySelectedActivity;
import com.dc.tuer.home.activity.ForumDetailsActivity;
import com.dc.tuer.home.activity.RecommendRoadBookInfoActivity;
import com.dc.tuer.home.activity.SpotInfoActivity;
import com.dc.tuer.home.activity.StartTripActivity;
import com.dc.tuer.home.adapter.MallGoodsAdapter;
import com.dc.tuer.home.adapter.RidingRouteAdapter;
import com.dc.tuer.home.adapter.ScenicSpotAdapter;
import com.dc.tuer.home.adapter.TravelDiaryAdapter;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.roadbook.activity.RoadbookListActivity;
import com.dc.tuer.util.RecyclerItemDecoration.RecyclerViewSpacesItemDecoration;
import com.dc.tuer.util.imgutil.GlideImageLoader;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastFragment;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.utils.DensityUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页
 */
@ContentView(R.layout.frag_home)
public class HomeFragment extends FastFragment {
    public static final String ARG_STRING_TYPE = "type";
    @Bind(R.id.rec_recommend_view)
    RecyclerView recommenScenicSpot;
    @Bind(R.id.home_banner)
    Banner homeBanner;
    ScenicSpotAdapter scenicSpotAdapter;
    @Bind(R.id.rec_riding_route)
    RecyclerView recRidingRoute;
    RidingRouteAdapter ridingRouteAdapter;
    @Bind(R.id.rec_travel_diary)
    RecyclerView recTravelDiary;
    TravelDiaryAdapter travelDiaryAdapter;
    @Bind(R.id.rec_mall)
    RecyclerView recMall;
    MallGoodsAdapter mallGoodsAdapter;
    @Bind(R.id.tv_city_name)
    TextView tvCityName;
    @LocalData(ARG_STRING_TYPE)
    String type;
    @Bind(R.id.bar_float)
    RelativeLayout barFloat;
    /**
     * The last successful reply. It stays null until the first status-200 response and is replaced
     * on each later one.
     */
    private ResponseIndex responseIndex;

    @Override
    protected void alreadyPrepared() {
        // Nested scrolling is turned off on each list, so the lists move with their parent instead
        // of scrolling on their own.
        recommenScenicSpot.setNestedScrollingEnabled(false);
        recommenScenicSpot.setAdapter(scenicSpotAdapter = new ScenicSpotAdapter(getContext()));
        recRidingRoute.setNestedScrollingEnabled(false);
        // The riding-route and travel-diary lists share this one map, so changing it changes the
        // spacing of both.
        HashMap<String, Integer> dec = new HashMap<>();
        dec.put("top_decoration", DensityUtils.dp2px(getContext(), 10));
        recRidingRoute.addItemDecoration(new RecyclerViewSpacesItemDecoration(dec));
        recRidingRoute.setAdapter(ridingRouteAdapter = new RidingRouteAdapter(getContext()));
        recTravelDiary.setNestedScrollingEnabled(false);
        recTravelDiary.addItemDecoration(new RecyclerViewSpacesItemDecoration(dec));
        recTravelDiary.setAdapter(travelDiaryAdapter = new TravelDiaryAdapter(getContext()));
        //商城
        recMall.setNestedScrollingEnabled(false);
        // The mall list gets its own map, with bottom and right gaps of 10dp each, instead of the
        // top gap the other lists use.
        HashMap<String, Integer> goodsdec = new HashMap<>();
        goodsdec.put("bottom_decoration", DensityUtils.dp2px(getContext(), 10));
        goodsdec.put("right_decoration", DensityUtils.dp2px(getContext(), 10));
        recMall.addItemDecoration(new RecyclerViewSpacesItemDecoration(goodsdec));
        recMall.setAdapter(mallGoodsAdapter = new MallGoodsAdapter(getContext()));
        // The request starts only after every adapter has been created, because initdate writes
        // into them when the reply comes back.
        initRequest();
    }

    private void initRequest() {
        // The city is read from LocationManager every time this runs, so a request made after a
        // location change sends the new city.
        Request request = Request.obtain("GET", "/index/index");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("city", LocationManager.getInstance().getLocation().cityName);
        request.setListener(new SimpleListener<Response<ResponseIndex>>() {
            @Override
            public void onResponseListener(Request r, Response<ResponseIndex> result) {
                // Any other status, or an error, leaves responseIndex and all the views as they
                // were.
                if (result.status == 200) {
                    responseIndex = result.data;
                    initdate();
                }
            }

            @Override
            public void onErrorListener(Request r, String error) {
                super.onErrorListener(r, error);
            }
        });
        net(request);
    }

    /**
     * Runs only after responseIndex has been set, and walks its banner list in order.
     */
    public void initdate() {
        List<String> bannerData = new ArrayList<>();
        // Images are added in banner order, because a click looks up the entry at the same
        // position in responseIndex.banner.
        for (int i = 0; i < responseIndex.banner.size(); i++) {
            bannerData.add(responseIndex.banner.get(i).image);
        }
        //轮播图
        homeBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        homeBanner.setImages(bannerData);
        //banner设置方法全部调用完毕时最后调用
        homeBanner.start();
        // The listener reads the responseIndex field when the tap happens, so after a refresh it
        // uses the newest reply.
        homeBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                //轮播图跳转
                jumpActivity(responseIndex.banner.get(position).jumpType, responseIndex.banner.get(position).jumpId);
            }
        });
        //景点控件
        scenicSpotAdapter.setData(responseIndex.spot);
        //骑行路线
        ridingRouteAdapter.setData(responseIndex.road);
        //骑行日志
        travelDiaryAdapter.setData(responseIndex.article);
    }

    public static HomeFragment getInstance(String type) {
        Bundle bundle = new Bundle();
        HomeFragment homeFragment = new HomeFragment();
        bundle.putString(ARG_STRING_TYPE, type);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * 发起旅程
     */
    @Bind(R.id.bt_init_trip)
    private void jumpTrip() {
        Intent intent = new Intent(getActivity(), StartTripActivity.class);
        intent.putExtra("mstatus", 1);
        startActivity(intent);
    }

    /**
     * 骑行路书
     */
    @Bind(R.id.riding_routes)
    private void jumpRoadBook() {
        // A signed-out user goes to login instead of the road-book list, and nothing reopens the
        // list after logging in.
        if(!UserManager.getInstance().isLogin()){
            startActivity(LoginActivity.class);
        }else {
            startActivity(RoadbookListActivity.class);
        }
    }

    /**
     * 论坛
     */
    @Bind(R.id.lly_forum)
    private void jumpForum() {
        startActivity(AllForumActivity.class);
    }


    /**
     * Switching on a String throws NullPointerException when type is null. Any type other than
     * article, road or spot, including none and webview, starts nothing.
     */
    public void jumpActivity(String type, int id) {
        switch (type) {
            case "none":

                break;
            case "article":
                //跳转到帖子
                Intent forunIntent = new Intent(getActivity(), ForumDetailsActivity.class);
                // The extra key differs for each target (id, roadid, spot_id), so each key must
                // match what the opened activity reads.
                forunIntent.putExtra("id", id);
                getActivity().startActivity(forunIntent);
                break;
            case "road":
                //跳转到路线
                Intent intent = new Intent(getActivity(), RecommendRoadBookInfoActivity.class);
                intent.putExtra("roadid", id);
                getActivity().startActivity(intent);
                break;
            case "spot":
                //跳转到景点
                Intent spotIntent = new Intent(getActivity(), SpotInfoActivity.class);
                spotIntent.putExtra("spot_id", id);
                getActivity().startActivity(spotIntent);
                break;
            case "webview":

                break;
        }
    }

    /**
     * 切换城市
     */
    @Bind(R.id.tv_city_name)
    private void jumpcity() {
        startActivity(CitySelectedActivity.class);
    }

    @Event
    private void changeLocation(EventLocationChanged event) {
        // The city text comes from LocationManager, not from the event object. The request that
        // follows sends the same city.
        tvCityName.setText(LocationManager.getInstance().getLocation().cityName);
        initRequest();
    }
    @Event
    private void changeLookNum(LookNumChangeBean lookNumChangeBean){
        // A look-count change reloads the whole page rather than changing one item.
        initRequest();
    }
}
