// Stand-in for the AMap map's control settings: no controls are drawn, so the choices have no effect.
package com.amap.api.maps2d;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
