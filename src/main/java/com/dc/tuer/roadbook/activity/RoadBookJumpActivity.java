/*
 * Draws a saved road book on a Baidu map and offers navigation along it. alreadyPrepared loads the
 * road info for the id it received, and a 200 reply triggers initmap. initmap turns the point list
 * into LatLng values and places a marker on each. It centres the map on the first point once a
 * location fix arrives and asks the route planner for a cycling route between each pair of
 * neighbouring markers, drawing each returned step as a red polyline. Both navigation buttons pass
 * the point list to NavActivity, and the map view follows the activity's resume, pause and destroy
 * calls.
 */
package com.dc.tuer.roadbook.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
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
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.map.activity.NavActivity;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选了显示的地图界面
 */
@ContentView(R.layout.act_roadbook_jump)
public class RoadBookJumpActivity extends FastActivity {
    @Bind(R.id.mapview)
    MapView mapview;
    /**
     * Taken from mapview in alreadyPrepared. All zooming and overlays go through it.
     */
    BaiduMap mbaiduMap;
    public static final String ARG_INT_ROAD_ID = "roadid";
    @LocalData(ARG_INT_ROAD_ID)
    int roadid;
    @Bind(R.id.add)
    ImageView imgadd;
    @Bind(R.id.jian)
    ImageView imgjian;
    @Bind(R.id.loca)
    ImageView locati;
    @Bind(R.id.daohang)
    RelativeLayout daohang;
    @Bind(R.id.go)
    TextView go;

    @Bind(R.id.discription)
    RelativeLayout discription;
    @Bind(R.id.tv_distan)
    TextView tvDistan;
    @Bind(R.id.shijian)
    TextView shijian;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.sudu)
    TextView sudu;
    @Bind(R.id.tv_sudu)
    TextView tvSudu;
    @Bind(R.id.tv_juli)
    TextView tvJuli;
    @Bind(R.id.xingcheng)
    RelativeLayout xingcheng;
    /**
     * Markers in route order. initmap reads neighbouring pairs from this list to plan each leg.
     */
    ArrayList<Marker> mMarkerList = new ArrayList<>();
    /**
     * Route points filled by initmap. The list is empty until the info reply arrives, and it is
     * also what gets sent to NavActivity.
     */
    ArrayList<LatLng> list = new ArrayList<>();
    /**
     * Every drawn polyline, one for each cycling step returned by the planner.
     */
    List<Polyline> mPolyLines = new ArrayList<>();
    RoadbookInfoBean roadbookInfoBean;
    // Made in initmap; both are released in onDestroy.
    LocationClient lc;
    RoutePlanSearch search;
    /**
     * Current zoom level shared by both zoom buttons, starting at 16. Each press moves it by one,
     * so two presses of add give 18.
     */
    int zoom = 16;

    @Override
    protected void alreadyPrepared() {

        // The map is fetched before the request because the reply handler draws on it through
        // initmap.
        mbaiduMap = mapview.getMap();
        Request request = Request.obtain("GET", "/road/info");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("roadId", roadid);
        request.setListener(new SimpleListener<Response<RoadbookInfoBean>>() {
            @Override
            public void onResponseListener(Request r, Response<RoadbookInfoBean> result) {
                if (result.status == 200) {
                    roadbookInfoBean = result.data;
                    tvJuli.setText(result.data.distance);
                    initmap();
                }
            }
        });
        net(request);

    }

    // 放大
    @Bind(R.id.add)
    private void zoomadd() {
        // Keeps the first route point in view while zooming. Until the info reply has filled list,
        // only the zoom changes.
        zoom++;
        mbaiduMap.setMapStatus(list.isEmpty() ? MapStatusUpdateFactory.zoomTo(zoom) : MapStatusUpdateFactory.newLatLngZoom(list.get(0), zoom));
    }

    //缩小
    @Bind(R.id.jian)
    private void zoomajian() {
        // Mirrors zoomadd, with the level lowered by one.
        zoom--;
        mbaiduMap.setMapStatus(list.isEmpty() ? MapStatusUpdateFactory.zoomTo(zoom) : MapStatusUpdateFactory.newLatLngZoom(list.get(0), zoom));
    }

    private void initmap() {
        // Each point entry is a list whose index 0 is read as latitude and index 1 as longitude.
        for (int i = 0; i < roadbookInfoBean.pointList.size(); i++) {
            list.add(new LatLng(roadbookInfoBean.pointList.get(i).get(0), roadbookInfoBean.pointList.get(i).get(1)));
        }
        lc = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // Asks for coordinates in bd09ll, the Baidu latitude and longitude system the map uses.
        option.setCoorType("bd09ll");
        option.setIsNeedLocationDescribe(true);
        lc.setLocOption(option);
        lc.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The fix itself is not used. The first fix only centres the map on the first
                // route point at a fixed zoom of 16, and then the client stops.
                mbaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(list.get(0), 16));
                lc.stop();
            }
        });
        lc.start();
        for (int i = 0; i < list.size(); i++) {
            BitmapDescriptor bd;
            // The last point gets the finish icon, the first the start icon and every other point
            // the halfway icon. A single-point route therefore shows only the finish icon.
            if (i == list.size() - 1) {
                bd = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_over_big);
            } else if (i == 0) {
                bd = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_start_big);
            } else {
                bd = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_halfway_big);
            }
            OverlayOptions overlayOptions = new MarkerOptions().position(list.get(i)).icon(bd);
            // addOverlay returns the marker, which is kept so its position can serve as a planning
            // node.
            mMarkerList.add((Marker) mbaiduMap.addOverlay(overlayOptions));
        }
        // Created after the markers exist, so the loop below can plan every leg at once.
        search = RoutePlanSearch.newInstance();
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
                // A result with no route lines, or a line with no steps, draws nothing.
                List<BikingRouteLine> routeLineList = bikingRouteResult.getRouteLines();
                if (routeLineList != null && !routeLineList.isEmpty()) {
                    for (BikingRouteLine routeLine : routeLineList) {
                        List<BikingRouteLine.BikingStep> steps = routeLine.getAllStep();
                        if (steps == null || steps.isEmpty()) {
                            continue;
                        }
                        for (BikingRouteLine.BikingStep step : steps) {
                            OverlayOptions linesOverlay = new PolylineOptions()
                                    .width(10).color(0xAAFF0000).points(step.getWayPoints());
                            mPolyLines.add((Polyline) mbaiduMap.addOverlay(linesOverlay));
                        }
                    }
                }
            }
        });
        // Starts one cycling search for each leg, so n markers give n-1 searches. For example, 4
        // points plan 3 legs, and each result arrives through the listener above.
        for (int i = 0; i < mMarkerList.size() - 1; i++) {
            Marker marker = mMarkerList.get(i);
            Marker nextMarker = mMarkerList.get(i + 1);
            PlanNode stNode = PlanNode.withLocation(marker.getPosition());
            PlanNode enNode = PlanNode.withLocation(nextMarker.getPosition());
            search.bikingSearch(new BikingRoutePlanOption().from(stNode).to(enNode));
        }
    }

    @Bind(R.id.daohang)
    private void daohang() {
        Intent intent = new Intent(this, NavActivity.class);
        // LatLng is parcelable, so the whole point list goes as the latlng extra. The list is
        // empty if the info reply has not arrived.
        intent.putParcelableArrayListExtra("latlng", list);
        startActivity(intent);
    }
    @Bind(R.id.go)
    private void go() {
        Intent intent = new Intent(this,NavActivity.class);
        // Does the same as daohang: it opens NavActivity with the point list.
        intent.putParcelableArrayListExtra("latlng",list);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume to the map view.
        if (mapview != null){mapview.onResume();}
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        // lc and search exist only after initmap has run, so both are checked before they are
        // released.
        if (lc != null) {
            lc.stop();
        }
        if (search != null) {
            search.destroy();
        }
    }
}
