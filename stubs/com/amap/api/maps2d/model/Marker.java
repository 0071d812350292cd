// Stand-in for a marker on the AMap map: its position; nothing is drawn, so no info window opens.
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
    private final LatLng position;
    private final List<Marker> map;

    /** A marker on the map whose marker list is given. */
    public Marker(LatLng position, List<Marker> map) {
        this.position = position;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.remove(this);
    }
}
