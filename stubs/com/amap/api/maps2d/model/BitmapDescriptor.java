// Stand-in for an AMap marker image; nothing is drawn, so it carries nothing.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
