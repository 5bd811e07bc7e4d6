/*
 * Shows a multi-stop cycling route and hands over to turn-by-turn bike navigation. alreadyPrepared
 * centers the map on the first point of mLatLng, asks for a biking route for each pair of
 * neighboring points, and marks start, halfway and end points. All leg results go to one shared
 * listener, which draws them as polylines. computeNav starts the bike navigation engine and plans
 * from the first point to the last, setting isCanNav on success. The start_navi button opens
 * BaiduNavActivity only if that plan succeeded.
 */
package com.dc.tuer.map.activity;

import android.content.Intent;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dc.tuer.R;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.utils.N;

import java.util.List;

/**
 * 导航的页面，传输参数为latlng参数应该是一个List
 */

@ContentView(R.layout.act_nav)
public class NavActivity extends FastActivity
{
    public static final String ARG_LIST_PAR_LATLNG="latlng";

    /**
     * Points in visiting order: index 0 is the start and the last index the end; there must be at
     * least one.
     */
    @LocalData(ARG_LIST_PAR_LATLNG)
    List<LatLng> mLatLng;

    @Bind(R.id.map)
    MapView mMap;

    /**
     * Set only when the navigation engine has planned its route. startNav checks it.
     */
    boolean isCanNav=false;

    /**
     * Serves every leg; destroyed with the screen.
     */
    RoutePlanSearch search;

    @Override
    protected void alreadyPrepared() {
        // Final so the anonymous route listener below can draw on the same map.
        final BaiduMap map=mMap.getMap();

        // Centers on the first point at zoom 17; this throws if the list is empty.
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mLatLng.get(0),17));

        // One search object serves every leg below, and onDestroy destroys it.
        search=RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                //create polyline
                if(bikingRouteResult.getRouteLines()!=null)
                    for(BikingRouteLine bikingRouteLine:bikingRouteResult.getRouteLines())
                        for(BikingRouteLine.BikingStep bikingStep:bikingRouteLine.getAllStep())
                            map.addOverlay(new PolylineOptions().width(10).color(0xAAFF0000).points(bikingStep.getWayPoints()));
            }
        });
        // n points give n-1 legs; e.g. 3 points give legs 0 to 1 and 1 to 2, a start marker at 0,
        // a halfway marker at 1 and an end marker at 2.
        for(int i=0;i<mLatLng.size()-1;i++)
        {
            LatLng pre=mLatLng.get(i);
            LatLng next=mLatLng.get(i+1);
            search.bikingSearch(new BikingRoutePlanOption().from(PlanNode.withLocation(pre)).to(PlanNode.withLocation(next)));
            // Each leg marks its own start, so every point but the last gets a marker here.
            if(i==0)
                map.addOverlay(new MarkerOptions().position(pre).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_start_big)));
            else
                map.addOverlay(new MarkerOptions().position(pre).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_halfway_big)));
            // Only the final leg adds the end marker, for the last point.
            if(i==mLatLng.size()-2)
                map.addOverlay(new MarkerOptions().position(next).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_over_big)));
        }

        // Runs after the leg searches are sent, without waiting for their results.
        computeNav();
    }

    /**
     * 引擎的初始化尝试
     */
    private void computeNav()
    {
        // Shared engine helper; the route it plans is what BaiduNavActivity is opened for.
        final BikeNavigateHelper navigateHelper=BikeNavigateHelper.getInstance();
        navigateHelper.initNaviEngine(this, new IBEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                // Plans only from the first point to the last; halfway points are not passed to
                // the engine.
                BikeNaviLaunchParam param=new BikeNaviLaunchParam().stPt(mLatLng.get(0)).endPt(mLatLng.get(mLatLng.size()-1));
                navigateHelper.routePlanWithParams(param, new IBRoutePlanListener() {
                    @Override
                    public void onRoutePlanStart() {

                    }

                    @Override
                    public void onRoutePlanSuccess() {
                        // The only place isCanNav becomes true, which is what lets startNav open
                        // BaiduNavActivity.
                        isCanNav=true;
                    }

                    // A failure leaves isCanNav false, so startNav shows its error toast.
                    @Override
                    public void onRoutePlanFail(BikeRoutePlanError bikeRoutePlanError) {

                    }
                });
            }

            @Override
            public void engineInitFail() {
                // Engine failure also leaves isCanNav false.
                N.showShort(NavActivity.this,"导航引擎初始化失败");
            }
        });
    }

    @Bind(R.id.start_navi)
    private void startNav()
    {
        // Pressed before planning finishes or after a failure, the button shows a toast instead of
        // navigating.
        if(isCanNav)
        {
            Intent intent = new Intent();
            intent.setClass(this, BaiduNavActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so going back from navigation skips it.
            finish();
        }else{
            N.showShort(this,"导航引擎异常，无法导航");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mMap !=null){
            mMap.onResume();
        }
    }
    //生命周期控件
    @Override
    protected void onPause() {
        super.onPause();
        if(mMap !=null){
            mMap.onPause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMap !=null){
            mMap.onDestroy();
        }
        // search stays null until alreadyPrepared assigns it, hence the check.
        if(search !=null){
            search.destroy();
        }
    }
}
