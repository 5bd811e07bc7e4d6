package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map controller: no map is drawn. It keeps what is put on the map (overlays,
 * map status, my-location data), tells the status listener about status changes (set by code:
 * posted on the main thread; dragged on the MapView: as the drag goes) and snapshots the MapView.
 */
public class BaiduMap {
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMapStatusChangeListener statusListener;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus s = status = update.applyTo(status);
        handler.post(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(s);
                statusListener.onMapStatusChangeStart(s, REASON_DEVELOPER_ANIMATION);
                statusListener.onMapStatusChange(s);
                statusListener.onMapStatusChangeFinish(s);
            }
        });
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The map dragged by (dx, dy) pixels from the status {@code from}: the centre moves the other
     * way, one pixel being 2^(18 - zoom) Mercator metres.
     */
    void drag(MapStatus from, float dx, float dy, boolean first, boolean last) {
        double degrees = Math.pow(2, 18 - from.zoom) / 111320;
        double lat = from.target.latitude + dy * degrees * Math.cos(Math.toRadians(from.target.latitude));
        MapStatus s = status = new MapStatus(new LatLng(lat, from.target.longitude - dx * degrees), from.zoom);
        if (statusListener == null) {
            return;
        }
        if (first) {
            statusListener.onMapStatusChangeStart(s);
            statusListener.onMapStatusChangeStart(s, REASON_GESTURE);
        }
        statusListener.onMapStatusChange(s);
        if (last) {
            statusListener.onMapStatusChangeFinish(s);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /** Hands the MapView's bitmap (at least 1x1) to the callback on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
