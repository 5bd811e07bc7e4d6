/*
 * Shows a cycling map for ending a ride at a parking point and lets the user end the trip once
 * close enough. alreadyPrepared draws a 50 m circle around the point in latLng and starts location
 * fixes about once a second, and bdLocationListener handles each fix. The first fix places start
 * and end markers and asks for a biking route, which routePlan draws as polylines. Every fix
 * measures the distance to the point and turns on huanche within 50 m. Tapping huanche fetches the
 * running order, and endTrip then ends it at pardid and opens the payment screen when payment is
 * due.
 */
package com.dc.tuer.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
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
import com.dc.tuer.bean.BicycleOrderRunBean;
import com.dc.tuer.bean.MLatLng;
import com.dc.tuer.bean.OrderBean;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.WeiXinOrderBean;
import com.dc.tuer.home.activity.ConfirmPayMoneyActivity;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.MyOrientationListener;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener2;

import java.util.List;

@ContentView(R.layout.act_map)
public class LocationTestActivity extends FastActivity
{
    public final static String ARG_LATLNG_BEAN="latlng";
    public final static String ARG_PAKING_ID="park_id";

    /**
     * Set in alreadyPrepared; the location listener and routePlan draw on it after that.
     */
    BaiduMap baiduMap;
    /**
     * 我当前的位置
     */
    BDLocation mylocation;
    /**
     * 终点位置
     */
    LatLng endll;
    /**
     * 起点位置
     */
    LatLng startll;
    /**
     * 定位监听
     */
    private LocationClient locationClient;
    /**
     * 位置模式
     * LocationMode.NORMAL 普通态
     * LocationMode.FOLLOWING 跟随态
     * LocationMode.COMPASS 罗盘态
     */
    private MyLocationConfiguration.LocationMode locationMode;
    /**
     * True until the first non-null fix, so markers, end point and route request are made once per
     * screen.
     */
    private boolean isFirLoc =true;
    private WeiXinOrderBean weiXinOrderBean;

    @Bind(R.id.map)
    MapView mapView;
    @LocalData(ARG_LATLNG_BEAN)
    MLatLng latLng;
    @LocalData(ARG_PAKING_ID)
    int pardid;
    @Bind(R.id.huanche)
    RelativeLayout huanche;
    /**
     * 获取自身的角度
     */
    float mLastX;
    /**
     * Created in onCreate and run between onStart and onStop; each heading it reports is stored in
     * mLastX.
     */
    private  MyOrientationListener myOrientationListener;

    /**
     * Called by the LocationClient started in alreadyPrepared, about every 1000 ms as set by
     * setScanSpan.
     */
    private BDAbstractLocationListener bdLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is dropped before any state changes, so isFirLoc stays true and setup
            // waits for the next fix.
            if(location == null || mapView ==null){
                return;
            }
            // Used only for the distance check below; the map's own dot is fed from locData.
            LatLng latLnglocation = new LatLng(location.getLatitude(), location.getLongitude());
            // Heading comes from the orientation sensor value in mLastX, not from the fix, so the
            // arrow turns even while standing still.
            MyLocationData locData = new MyLocationData.Builder() //构造定位数据
                    .accuracy(location.getRadius())
                    .direction(mLastX)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            baiduMap.setMyLocationData(locData);  //设置定位数据

            // This block must stay before the distance check, because endll is first assigned
            // here. Moved below it, the first fix would measure against a null end point.
            if (isFirLoc)
            {
                isFirLoc = false;
                startll = new LatLng(location.getLatitude(), location.getLongitude());
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(startll));

                OverlayOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_start_big)).position(startll);
                baiduMap.addOverlay(options);

                // The end point is the same parking point used as the circle's center in
                // alreadyPrepared.
                endll = new LatLng(latLng.latitude, latLng.longitude);
                OverlayOptions endOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_over_big)).position(endll);
                baiduMap.addOverlay(endOptions);
                // Asked for only on the first fix, so the drawn route starts where the user was
                // then and does not follow later movement.
                routePlan(location);
                // Gray shows the button is inactive until a fix passes the distance check below.
                huanche.setBackground(getResources().getDrawable(R.drawable.shape_button_gary));
            }
            // Checked on every fix, including the first; e.g. about 0.0004 degrees of latitude
            // from the point gives 44 m and turns the button on.
            if (getDistance(latLnglocation, endll) < 50) //小于50米时换车
            {
                huanche.setBackground(getResources().getDrawable(R.drawable.shape_button_red));
                huanche.setEnabled(true);
            }

            // Saved last so endTrip can send the newest coordinates.
            mylocation = location;
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            super.onConnectHotSpotMessage(s, i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Made here rather than in onStart so onStart and onStop can start and stop the same
        // listener.
        myOrientationListener = new MyOrientationListener(this);
        //添加角度获取监听
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mLastX = x;
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // 开启视角获取
        myOrientationListener.start();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // 停止视角获取,onStart时再开启
        myOrientationListener.stop();
    }

    @Override
    protected void alreadyPrepared()
    {
        // Must come before the location client starts, because the listener calls baiduMap on each
        // fix.
        baiduMap = mapView.getMap();
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);                           // 打开gps
        // Requests Baidu bd09ll coordinates so fixes line up with the map and with the LatLng
        // points used here.
        option.setCoorType("bd09ll");                   // 设置坐标类型
        // Interval in milliseconds between fixes, so the listener and distance check run about
        // once a second.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //高精度模式
        option.setNeedDeviceDirect(true);   //开启方向获取
        locationClient.setLocOption(option);
        //开始定位
        locationClient.start();
        //定位图层配置,以及地图状态配置
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL keeps the camera still as the dot moves; true shows the heading arrow; null keeps
        // the SDK's default icon.
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, null));
        // Zoom 18 is close enough to see the 50 m circle drawn next.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0F));
        LatLng parkingPoint = new LatLng(latLng.latitude, latLng.longitude);

        // The 50 m radius matches the threshold in the location listener, so the button turns red
        // about when the user enters the drawn circle; the border is 5 px wide.
        OverlayOptions ooCircle = new CircleOptions().fillColor(getResources().getColor(R.color.blue_200))
                .center(parkingPoint).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue))).radius(50);

        baiduMap.addOverlay(ooCircle);
        // Off until a fix within 50 m turns it on (a layout cannot switch a RelativeLayout off).
        huanche.setEnabled(false);
    }

    /**
     * 得到两个经纬度点的距离
     *
     * @param startLatLng 起点
     * @param endLatLng 终点
     * @return 距离，单位米
     */
    public int getDistance(LatLng startLatLng, LatLng endLatLng) {
        // Degrees become radians for the trigonometric functions below.
        double lat1 = (Math.PI / 180) * startLatLng.latitude;
        double lat2 = (Math.PI / 180) * endLatLng.latitude;

        double lon1 = (Math.PI / 180) * startLatLng.longitude;
        double lon2 = (Math.PI / 180) * endLatLng.longitude;

        // 地球半径
        double R = 6371; // 单位 千米

        // 两点间距离 千米，返回结果是 千米
        double d_km = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;

        // Spherical law of cosines on a 6371 km sphere, then truncated to whole meters; e.g. 0.001
        // degrees of latitude apart gives 0.001745 rad * 6371 = 0.1112 km, so 111. If rounding
        // puts the acos argument above 1, acos gives NaN and the cast returns 0.
        return (int) (d_km * 1000);
    }


    //路径引导
    private void routePlan(BDLocation location)
    {
        // A new search per call; the biking callback destroys it after drawing.
        final RoutePlanSearch search = RoutePlanSearch.newInstance();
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
                // Route lines can be null or empty, and then nothing is drawn, but the search is
                // still destroyed.
                List<BikingRouteLine> lineList = bikingRouteResult.getRouteLines();
                if (lineList!=null && lineList.isEmpty()==false)
                {
                    for (BikingRouteLine line : lineList)
                    {
                        List<BikingRouteLine.BikingStep> stepList = line.getAllStep();
                        if (stepList!=null && stepList.isEmpty()==false)
                        {
                            for(BikingRouteLine.BikingStep step : stepList)
                            {
                                // Each step is a separate 10 px polyline in semi-transparent red
                                // (ARGB 0xAAFF0000), so together the steps trace the whole route.
                                OverlayOptions options = new PolylineOptions().width(10).color(0xAAFF0000).points(step.getWayPoints());
                                mapView.getMap().addOverlay(options);
                            }
                        }
                    }
                }
                // Runs only in the biking callback, the only kind of search made here.
                search.destroy();
            }
        });

        // Uses the startll and endll fields, not the location argument, so both must be set
        // before routePlan is called.
        PlanNode stNode = PlanNode.withLocation(startll);
        PlanNode enNode = PlanNode.withLocation(endll);

        // Asynchronous; the route arrives later in onGetBikingRouteResult.
        search.bikingSearch(new BikingRoutePlanOption().from(stNode).to(enNode));

    }

    @Bind(R.id.huanche)
    private void huanche() {
        // First of two requests: fetching the running order supplies the bike number and order id
        // that endTrip needs.
        Request request = Request.obtain("GET", "/bicycle/order");
        request.put("ticket", UserManager.getInstance().getTicket());
        // Coordinates here come from the LocationManager singleton, while endTrip sends the fix
        // stored in mylocation.
        request.put("lng", LocationManager.getInstance().getLocation().longitude);
        request.put("lat", LocationManager.getInstance().getLocation().latitude);
        request.setListener(new SimpleListener2<Response<BicycleOrderRunBean>, Response>() {
            @Override
            public void onResponseListener(Request request, Response<BicycleOrderRunBean> result, Response errorResponse) {
                // A null result means failure, and the server's message from errorResponse is
                // shown.
                if (result == null) {
                    ToastUtil.showToast(errorResponse.msg);
                } else {
                    // Kept in a field, though endTrip reads the parameter passed to it.
                    bicycleOrderRunBean = result.data;
                    endTrip(result.data);
                }
            }
        });
        net(request);
    }
    BicycleOrderRunBean bicycleOrderRunBean;
    private void endTrip(BicycleOrderRunBean bicycleOrderRunBean) {
        // Second request: ends the order at the parking point pardid with the current position.
        Request request= Request.obtain("GET", "/bicycle/end");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("pointId",pardid);
        request.put("no",bicycleOrderRunBean.bicycleInfo.no);
        request.put("orderId",bicycleOrderRunBean.orderId);
        // mylocation holds the last fix stored by the location listener.
        request.put("lng", mylocation.getLongitude());
        request.put("lat",mylocation.getLatitude());
        request.setListener(new SimpleListener2<Response<OrderBean>, Response>() {
            @Override
            public void onResponseListener(Request request, Response<OrderBean> result, Response errorResponse) {
                if (result==null)
                {
                    ToastUtil.showToast(errorResponse.msg);
                }else
                {
                    // Only status 200 is handled; any other status gives the user no feedback.
                    if(result.status==200)
                    {
                        // payStatus 1 shows a free-ride toast, 0 opens ConfirmPayMoneyActivity
                        // with the order and its id, and other values do nothing.
                        if(result.data.payStatus==1)
                        {
                            ToastUtil.showToast("本次骑行免费");
                        }else if (result.data.payStatus==0)
                        {
                            Intent intent=new Intent(LocationTestActivity.this, ConfirmPayMoneyActivity.class);
                            intent.putExtra("order",result.data);
                            intent.putExtra("order_id",bicycleOrderRunBean.orderId);
                            startActivity(intent);
                        }
                    }

                }
            }
        });
        net(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mapView !=null){
            mapView.onResume();
        }
    }
    //生命周期控件
    @Override
    protected void onPause() {
        super.onPause();
        if(mapView !=null){
            mapView.onPause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mapView !=null){
            mapView.onDestroy();
        }
        // Stops the periodic fixes begun in alreadyPrepared so the listener no longer runs.
        locationClient.stop();
    }
}
