// Stand-in for the AMap place search: finds, in the small list of places below, those whose name
// or address contains the keyword (and, when a city is given, that lie in it), and answers
// onPoiSearched on the main looper with code 1000 (success).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    /** title | address | province | city | district | area code (a region of backend/seed.json) | latitude | longitude */
    private static final String[] PLACES = {
            "黄龙体育中心|杭州市西湖区黄龙路1号|浙江省|杭州市|西湖区|330106|30.268300|120.137600",
            "三里屯太古里|北京市朝阳区三里屯路19号|北京市|北京市|朝阳区|110105|39.933640|116.454560",
            "朝阳公园|北京市朝阳区朝阳公园南路1号|北京市|北京市|朝阳区|110105|39.933600|116.478300",
            "世纪公园|上海市浦东新区锦绣路1001号|上海市|上海市|浦东新区|310115|31.218300|121.546300",
            "陆家嘴中心绿地|上海市浦东新区陆家嘴环路|上海市|上海市|浦东新区|310115|31.238000|121.502000",
            "天河城广场|广州市天河区天河路208号|广东省|广州市|天河区|440106|23.132000|113.326000",
            "武林广场|杭州市拱墅区体育场路|浙江省|杭州市|拱墅区|330105|30.271500|120.163000",
            "深圳湾公园|深圳市南山区滨海大道|广东省|深圳市|南山区|440305|22.508000|113.950000",
    };

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        String city = query.city == null ? "" : query.city.trim();
        for (String place : PLACES) {
            String[] f = place.split("\\|");
            boolean named = f[0].contains(keyword) || f[1].contains(keyword);
            boolean inCity = city.isEmpty() || f[3].startsWith(city) || city.startsWith(f[3]);
            if (named && inCity) {
                found.add(new PoiItem(f[0], f[1], f[2], f[3], f[4], f[5],
                        new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]))));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(found), 1000);
                }
            }
        });
    }

    public static class Query {
        private final String keyword;
        private final String city;

        /** type (a place category) is not used by this search. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        /** Answers a search for one place by id, which this stand-in does not offer: never called. */
        void onPoiItemSearched(PoiItem item, int code);
    }
}
