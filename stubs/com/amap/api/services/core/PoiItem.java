// Stand-in for a place found by the AMap place search: name, street address, province, city,
// district with its area code, and coordinate.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String adCode;
    private final LatLonPoint point;

    /**
     * Takes the province, city, district and area code directly, whereas AMap's PoiItem is built
     * from an id, point, title and snippet.
     */
    public PoiItem(String title, String snippet, String provinceName, String cityName, String adName,
                   String adCode, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.adCode = adCode;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
