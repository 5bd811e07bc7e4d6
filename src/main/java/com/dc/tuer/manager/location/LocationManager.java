/*
 * Keeps the app's current location in a lazily created singleton. The constructor loads the first
 * stored Location from the default database. updateLocation replaces, saves and announces it with
 * an EventLocationChanged event. getLocation hands out clones, so callers cannot reassign the held
 * object's fields.
 */
package com.dc.tuer.manager.location;

import com.dc.tuer.application.Myapp;
import com.dc.tuer.bean.notificationbean.EventLocationChanged;
import com.melrono.app.EventObserver;
import com.melrono.db.FastDatabase;

/**
 * 地理位置管理类,就是一个地理位置服务类
 *
 */
public class LocationManager {

    private static LocationManager mInstance;

    /*Variable*/
    private Location mLocation;

    private LocationManager() {
        if (mLocation == null) {
            mLocation = FastDatabase.getDefaultInstance(Myapp.instance).getFirst(Location.class);
        }
    }

    /**
     * Synchronized so that two threads calling this first at the same moment cannot build two
     * instances.
     */
    public synchronized static LocationManager getInstance() {
        if (mInstance == null)
            mInstance = new LocationManager();
        return mInstance;
    }

    public void updateLocation(Location location) {
        // A null argument is ignored, so nothing is saved and no event is sent.
        if (location != null) {
            mLocation = location;
            FastDatabase.getDefaultInstance(Myapp.instance).saveOrUpdate(mLocation);
            EventObserver.getInstance().sendEvent(Myapp.instance,new EventLocationChanged());
        }
    }

    public Location getLocation() {
        // When the database gave no row, the defaults from Location's initialisers are used; this
        // fallback is kept in memory but not saved.
        if (mLocation == null)
            mLocation = new Location();
        Location temp=null;
        try {
            temp=mLocation.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // temp stays null only if clone throws.
        return temp;
    }
}
