// Stand-in for a marker on the AMap map: its position; nothing is drawn, so no info window opens.
package com.amap.api.maps2d.model;

public class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
    }
}
