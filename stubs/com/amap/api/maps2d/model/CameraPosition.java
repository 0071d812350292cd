// Stand-in for an AMap camera position: the target is kept; zoom, tilt and bearing do not show on a
// map that draws nothing.
package com.amap.api.maps2d.model;

public class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
    }
}
