// Stand-in for the Tencent location SDK (not served by any registry): a reported position, taken from an android.location.Location.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    private final double latitude;
    private final double longitude;
    private final String provider;

    TencentLocation(Location location) {
        latitude = location == null ? 0 : location.getLatitude();
        longitude = location == null ? 0 : location.getLongitude();
        provider = location == null ? "" : location.getProvider();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }
}
