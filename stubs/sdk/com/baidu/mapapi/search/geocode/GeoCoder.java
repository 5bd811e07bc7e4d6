package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu geocoder: reverse geocoding through android.location.Geocoder (with the
 * context given to SDKInitializer), answered on the main thread; the address is the first address
 * line, null when the geocoder has none. Nothing is answered after destroy().
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng at = option.location;
        if (destroyed || at == null) {
            return false;
        }
        if (!Geocoder.isPresent()) {
            handler.post(() -> deliver(null));
            return true;
        }
        final Geocoder geocoder = new Geocoder(SDKInitializer.getContext(), Locale.CHINA);
        geocoder.getFromLocation(at.latitude, at.longitude, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                handler.post(() -> deliver(addresses));
            }

            @Override
            public void onError(String message) {
                handler.post(() -> deliver(null));
            }
        });
        return true;
    }

    private void deliver(List<Address> addresses) {
        if (!destroyed && listener != null) {
            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(
                    addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0)));
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
