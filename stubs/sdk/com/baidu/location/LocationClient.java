/*
 * Turns Android location fixes into Baidu-style callbacks. start() subscribes onFix to each
 * non-passive provider and posts the newest cached fix. onFix copies the coordinates and accuracy
 * into a BDLocation and, when an address is asked for, geocodes it asynchronously. deliver() then
 * calls a copy of the listener list on the main looper. deliver checks the started and delivered
 * flags again because a geocode answer can arrive after stop() or after the single fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client: the fix comes from the host's
 * android.location.LocationManager (the newest last known fix, then the updates of all providers but
 * the passive one), the address from android.location.Geocoder (when an address or description is
 * asked for). Coordinates are passed on as the host gives them.
 * Listeners are called on the main thread; with a scan span under 1000 ms only one fix is given.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final List<LocationListener> updates = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean delivered;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        delivered = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    LocationListener update = this::onFix;
                    updates.add(update);
                    lm.requestLocationUpdates(provider, option.scanSpan, 0, update, Looper.getMainLooper());
                }
            }
            if (last != null) {
                final Location fix = last;
                handler.post(() -> onFix(fix));
            }
        } catch (SecurityException e) {
            // No location permission: no fix, as with the real SDK.
            e.printStackTrace();
        }
    }

    public void stop() {
        started = false;
        removeUpdates();
    }

    private void removeUpdates() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener update : updates) {
            lm.removeUpdates(update);
        }
        updates.clear();
    }

    private void onFix(Location fix) {
        if (!started || (delivered && option.scanSpan < 1000)) {
            return;
        }
        final BDLocation location = new BDLocation();
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.radius = fix.getAccuracy();
        if (!(option.needAddress || option.needDescribe) || !Geocoder.isPresent()) {
            deliver(location);
            return;
        }
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                handler.post(() -> deliver(fill(location, addresses)));
            }

            @Override
            public void onError(String message) {
                handler.post(() -> deliver(location));
            }
        });
    }

    private static BDLocation fill(BDLocation location, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            Address a = addresses.get(0);
            location.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
            location.cityCode = a.getPostalCode();
            location.province = a.getAdminArea();
            location.addrStr = a.getAddressLine(0);
            location.locationDescribe = a.getFeatureName() != null ? a.getFeatureName() : location.addrStr;
        }
        return location;
    }

    private void deliver(BDLocation location) {
        if (!started || (delivered && option.scanSpan < 1000)) {
            return;
        }
        delivered = true;
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (option.scanSpan < 1000) {
            removeUpdates();
        }
    }
}
