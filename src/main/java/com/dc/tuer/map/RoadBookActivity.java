/*
 * Lets the user build a cycling road book on a map. A single location fix places the start marker.
 * The start, the end and any waypoints are then placed by panning, with the selected marker
 * following the map centre and reverse geocoding filling in its address text. mMarkerList keeps
 * markers in fixed slots, and mCurrWayIndex picks which slot the map status listener moves.
 * preview requests a biking route for each neighbouring pair in route order, draws the steps as
 * polylines and sums allLength. startNav snapshots the map, saves it as a JPEG, and passes the
 * path, the points in route order and allLength to AddRoadBookActivity.
 */
package com.dc.tuer.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.dc.tuer.application.Myapp;
import com.dc.tuer.bean.MLatLng;
import com.dc.tuer.map.adapter.WayAdapter;
import com.dc.tuer.roadbook.activity.AddRoadBookActivity;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;
import com.melrono.utils.N;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_roadbook)
public class RoadBookActivity extends FastActivity {

    @Bind(R.id.map)
    MapView mMapView;

    /**
     * Assigned in initMap once location permission is granted; preview and shotpic reach the map
     * through this field.
     */
    public BaiduMap map;
    //地图中心图标
    @Bind(R.id.centerLocation)
    ImageView mCenterLocation;

    //标记列表,下标0为起点,1为终点,之后为途经点
    ArrayList<Marker> mMarkerList = new ArrayList<>();

    //路书点坐标列表
    ArrayList<MLatLng> ponitList = new ArrayList<>();


    //路书文字列表
    @Bind(R.id.way)
    RecyclerView mList;
    /**
     * Holds one address string per waypoint, where row i belongs to marker slot i+2.
     */
    WayAdapter mAdapter;

    //路线列表引用
    List<Polyline> mPolyLines = new ArrayList<>();

    //当前点击途径点的下标
    int mCurrWayIndex = 0;
    //是否到终点了
    public boolean isend = false;

    //总距离
    double allLength = 0;

    //定位,关闭页面时停止
    LocationClient lc;

    //路书截图
    private File file;
    //路书截图地址保存
    public static String PICPATH = null;

    //以下主要显示搜索框中位置
    @Bind(R.id.startLocation)
    TextView mStartLocation;
    @Bind(R.id.endLocation)
    TextView mEndLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void alreadyPrepared() {
        // Reserves slot 0 for the start and slot 1 for the end, so waypoints always begin at slot
        // 2 and the null checks elsewhere can detect an unset start or end.
        mMarkerList.add(null);
        mMarkerList.add(null);
        mList.setAdapter(mAdapter = new WayAdapter(this));
        // The map and the location fix are set up only if fine location is granted; on refusal
        // only a message is shown.
        mPermissionHelper.requestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new Runnable() {
            @Override
            public void run() {
                initMap();
            }
        }, new Runnable() {
            @Override
            public void run() {
                N.showLong(RoadBookActivity.this, "请给与开启GPS权限");
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("marker size:" + mMarkerList.size());
                //向点击位置移动
                mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(mMarkerList.get(position + 2).getPosition()));
                // Adapter row 0 is the first waypoint, which is marker slot 2; for example,
                // tapping row 1 selects slot 3.
                mCurrWayIndex = position + 2;
            }
        });
    }

    /**
     * 返回
     */
    @Bind(R.id.back)
    private void back() {
        finish();
    }

    /**
     * 设置起点
     */
    @Bind(R.id.startLocation)
    private void selectStartLocation() {
        if (mMarkerList.get(0) == null) {//首次定位前没有起点
            return;
        }
        // Set before the map moves, so the status listener handles the start marker during this
        // move.
        mCurrWayIndex = 0;
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(mMarkerList.get(0).getPosition()));
    }

    /**
     * 设置终点
     */
    @Bind(R.id.endLocation)
    private void selectEndLocation() {
        if (mMarkerList.get(0) == null) {//首次定位前没有起点
            return;
        }
        // Marks that the end has been chosen. The status listener picks each icon by the slot it
        // re-places.
        isend = true;
        if (mMarkerList.get(1) == null) {//终点未设置时，先设置成起点的位置
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(mMarkerList.get(0).getPosition())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_over_big));
            // The end marker is created directly in slot 1, with the end icon, at the start's
            // position.
            mMarkerList.set(1, (Marker) mMapView.getMap().addOverlay(markerOptions));
        }
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(mMarkerList.get(1).getPosition()));
        mCurrWayIndex = 1;
    }

    /**
     * 添加途经点
     */
    @Bind(R.id.addWay)
    private void addWay() {
        if (mMarkerList.get(0) == null) {//首次定位前没有起点
            return;
        }
        // A new waypoint starts at the marker in the last slot when waypoints exist, and otherwise
        // at the start; the end in slot 1 is never used as its position.
        LatLng latLng = mMarkerList.size() > 2 ? mMarkerList.get(mMarkerList.size() - 1).getPosition() : mMarkerList.get(0).getPosition();
        OverlayOptions overlayOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_halfway_big))
                .position(latLng);
        mMarkerList.add((Marker) mMapView.getMap().addOverlay(overlayOptions));
        // An empty text row is added to match the marker until reverse geocoding fills it in.
        mAdapter.addData("");
        // With n rows after the add, the new marker sits in slot n+1; the first waypoint gives 1
        // row and slot 2.
        mCurrWayIndex = mAdapter.getItemCount() + 1;
        System.out.println("marker size:" + mMarkerList.size());
    }

    /**
     * 生成路线
     */
    @Bind(R.id.doRoute)
    private void preview() {
        // Slot 1 being null means no end has been chosen, and routing needs both ends.
        if (mMarkerList.get(1) == null) {
            N.showShort(this, "请设置终点");
            return;
        }

        // Lines from an earlier preview are removed first so that routes do not stack up.
        for (Polyline polyline : mPolyLines) {
            polyline.remove();
        }
        mPolyLines.clear();
        // -1 stops the status listener from moving any marker while the map is re-zoomed below.
        mCurrWayIndex = -1;
        allLength = 0;

        // One search object serves every leg, and the results arrive through this listener. It is
        // destroyed once every leg has answered.
        final RoutePlanSearch search = RoutePlanSearch.newInstance();
        // There is one leg per neighbouring pair, so start, end and two waypoints make 4 markers
        // and 3 legs. The count is taken before the reorder, which does not change the size. It is
        // held in an array so the listener can decrement it.
        final int[] legs = {mMarkerList.size() - 1};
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
                List<BikingRouteLine> routeLineList = bikingRouteResult.getRouteLines();
                if (routeLineList != null && !routeLineList.isEmpty()) {
                    for (BikingRouteLine routeLine : routeLineList.subList(0, 1)) {
                        List<BikingRouteLine.BikingStep> steps = routeLine.getAllStep();
                        // allLength adds up the first (recommended) route line of every leg. It was
                        // reset to 0 above and is sent on with the points.
                        allLength += routeLine.getDistance();
                        if (steps != null && !steps.isEmpty()) {
                            for (BikingRouteLine.BikingStep step : steps) {
                                // Each step becomes its own width-10, partly transparent red
                                // polyline, kept in mPolyLines so the next preview can remove it.
                                OverlayOptions options = new PolylineOptions().width(10).color(0xAAFF0000).points(step.getWayPoints());
                                mPolyLines.add((Polyline) mMapView.getMap().addOverlay(options));
                            }
                        }
                    }
                }
                // Every leg's answer counts down, even one with no route, so the search is
                // destroyed after the last answer.
                if (--legs[0] == 0) {
                    search.destroy();
                }
            }
        });

        //临时把终点移到列表末尾
        mMarkerList.add(mMarkerList.remove(1));
        //画线
        for (int i = 0; i < mMarkerList.size() - 1; i++) {
            Marker currMarker = mMarkerList.get(i);
            Marker nextMarker = mMarkerList.get(i + 1);
            PlanNode stNode = PlanNode.withLocation(currMarker.getPosition());
            PlanNode enNode = PlanNode.withLocation(nextMarker.getPosition());
            // After the reorder, start, w1, w2, end gives the legs start→w1, w1→w2 and w2→end.
            search.bikingSearch(new BikingRoutePlanOption().from(stNode).to(enNode));
        }

        //刚才的线算完后声明的终点信息得还原回去
        if (mMarkerList.size() > 2) {
            // With only a start and an end the reorder changed nothing, so no restore is needed;
            // otherwise the end goes back into slot 1.
            Marker endPoint = mMarkerList.remove(mMarkerList.size() - 1);
            mMarkerList.add(1, endPoint);
        }

        //如果大于700米，就缩到15，否则缩到16
        if (maxdistance() > 700) {
            // Both branches centre on the start marker. maxdistance pairs slots in list order,
            // here start→end, then end→first waypoint and onward.
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mMarkerList.get(0).getPosition(), 15));
        } else {
            map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mMarkerList.get(0).getPosition(), 16));
        }
    }

    /**
     * 路书截图
     */
    private void shotpic() {
        // Runs once the snapshot is ready, and leaves this screen only when the file was written.
        final BaiduMap.SnapshotReadyCallback callback = new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // PICPATH is set only when the file is written. After an IOException it is null.
                saveBitmap(bitmap, "roadbook");
                if (PICPATH == null) {
                    N.showShort(RoadBookActivity.this, "路书截图保存失败");
                    return;
                }
                Intent intent = new Intent(RoadBookActivity.this, AddRoadBookActivity.class);
                intent.putExtra("picPath", PICPATH);
                // Points are read in slot order (start, end, waypoints), then the end moves last, so
                // they go out in route order.
                for (int i = 0; i < mMarkerList.size(); i++) {
                    MLatLng latlng = new MLatLng();
                    latlng.latitude = mMarkerList.get(i).getPosition().latitude;
                    latlng.longitude = mMarkerList.get(i).getPosition().longitude;
                    ponitList.add(latlng);
                }
                ponitList.add(ponitList.remove(1));
                intent.putExtra("pointList", ponitList);
                intent.putExtra("allLength", allLength);
                startActivity(intent);
                finish();
            }
        };

        // The animation drives no values; it only delays the snapshot by one second.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1.0f);
        anim.setDuration(1000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                map.snapshot(callback);
            }
        });
        anim.start();
    }

    /**
     * 保存截图
     */
    private void saveBitmap(Bitmap bitmap, String bitName) {

        // The file is named by the current time in milliseconds and placed under the app's path.
        File file = new File(Myapp.instance.getPath(), System.currentTimeMillis() + ".jpg");

        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            PICPATH = file.toString();
        } catch (IOException e) {
            e.printStackTrace();
            PICPATH = null;
        }

    }

    /**
     * 返回数组中线之间的最大距离
     */
    private double maxdistance() {
        double maxdistance = 0.0d;
        // For n markers this compares n-1 neighbouring pairs and returns 0 when there are fewer
        // than two markers.
        for (int i = 0; i < mMarkerList.size() - 1; i++) {
            double distance = getDistance(mMarkerList.get(i).getPosition(),
                    mMarkerList.get(i + 1).getPosition());
            if (distance > maxdistance) {
                maxdistance = distance;
            }
        }
        return maxdistance;
    }

    /**
     * 测算距离算法------------获取两点之间的距离(米)
     */
    public double getDistance(LatLng ls, LatLng le) {
        double d = 0;
        // 0.017453292519943295 is π/180, which turns degrees into radians.
        double radlat1 = 0.017453292519943295 * ls.latitude;
        double radlat2 = 0.017453292519943295 * le.latitude;
        double radlng1 = 0.017453292519943295 * ls.longitude;
        double radlng2 = 0.017453292519943295 * le.longitude;
        double R = 6371;

        // Spherical law of cosines on a sphere of radius 6371 km, giving kilometres that are then
        // turned into metres. For example, two points on the equator 0.01° apart give
        // 0.01×0.0174533×6371 ≈ 1.112 km, returned as about 1112 m.
        d = Math.acos(Math.sin(radlat1) * Math.sin(radlat2) + Math.cos(radlat1)
                * Math.cos(radlat2) * Math.cos(radlng2 - radlng1))
                * R;
        return d * 1000;
    }

    /**
     * 初始化地图状况和定位
     */
    private void initMap() {
        map = mMapView.getMap();

        //定位
        lc = new LocationClient(getApplicationContext());
        final LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");//百度经纬度坐标
        // Requests the location description that the listener shows as the start text.
        option.setIsNeedLocationDescribe(true);
        lc.setLocOption(option);
        lc.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                BitmapDescriptor bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.map_icon_location_start_big);
                MarkerOptions overlayOptions = new MarkerOptions().position(latLng).icon(bd);
                // Each fix puts a new start marker into slot 0 at zoom 16, and lc.stop below ends
                // locating after this fix.
                map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16));
                // Until this runs slot 0 is null, which the start, end, waypoint and
                // status-listener checks all rely on.
                mMarkerList.set(0, (Marker) map.addOverlay(overlayOptions));
                mStartLocation.setText(bdLocation.getLocationDescribe());
                lc.stop();
            }
        });
        lc.start();

        //地图状态监听(屏幕静止时为定点图标)
        map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(final MapStatus mapStatus, int reason) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // After preview the index is -1, and before the first fix slot 0 is empty, so
                // panning then only moves the view.
                if (mCurrWayIndex != -1 && mMarkerList.get(mCurrWayIndex) != null) {
                    // The marker leaves the map while the centre icon stands in for it during the
                    // pan; its reference stays in the slot until the move finishes.
                    mMarkerList.get(mCurrWayIndex).remove();
                    mCenterLocation.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(final MapStatus mapStatus) {
                if (mCurrWayIndex != -1 && mMarkerList.get(mCurrWayIndex) != null) {
                    //区分起点、终点和途经点
                    MarkerOptions markerOptions = null;
                    // The icon is picked by slot: 0 is the start, 1 is the end, and any other slot
                    // is a waypoint.
                    if (mCurrWayIndex == 0) {
                        markerOptions = new MarkerOptions()
                                .position(mapStatus.target)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_start_big));
                    } else if (mCurrWayIndex == 1) {
                        markerOptions = new MarkerOptions()
                                .position(mapStatus.target)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_over_big));
                    } else {
                        markerOptions = new MarkerOptions()
                                .position(mapStatus.target)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_location_halfway_big));
                    }
                    // The new marker replaces the removed one in the same slot, at the map centre.
                    mMarkerList.set(mCurrWayIndex, (Marker) map.addOverlay(markerOptions));
                    mCenterLocation.setVisibility(View.GONE);

                    //反查地址并显示
                    final int index = mCurrWayIndex;
                    // A fresh geocoder is made for each move and destroyed in whichever callback
                    // answers.
                    final GeoCoder geoCoder = GeoCoder.newInstance();
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                            geoCoder.destroy();
                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            // The index is the one current when the request was made, so a later
                            // tap does not move the address to another point.
                            if (index == 0)
                                mStartLocation.setText(reverseGeoCodeResult.getAddress());
                            else if (index == 1)
                                mEndLocation.setText(reverseGeoCodeResult.getAddress());
                            else {
                                // Waypoint slot k maps to adapter row k-2, so slot 2 goes to row
                                // 0.
                                mAdapter.getData().set(index - 2, reverseGeoCodeResult.getAddress());
                                mAdapter.notifyDataSetChanged();
                            }
                            geoCoder.destroy();
                        }
                    });
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
                }
            }
        });
    }

    /**
     * 创建路书
     */
    @Bind(R.id.ok)
    private void startNav() {
        // This is the same end check as preview. No preview is required first, so allLength is 0
        // if preview was never run.
        if (mMarkerList.get(1) == null) {
            N.showShort(this, "请设置终点");
            return;
        }
        shotpic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // lc is null when permission was refused, because initMap never ran.
        if (lc != null) {
            lc.stop();
        }
    }
}
