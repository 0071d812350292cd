package com.dorrivik.mptcstore.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the fields of one request body. Gson writes the map as one JSON object, so any value
 * it can serialize fits (numbers, flags, arrays, lists of beans). ConcurrentHashMap refuses
 * nulls, so a null value (or key) is left out, the same as an absent field.
 */
public class AjaxParams {

    private final ConcurrentHashMap<String, Object> urlParams = new ConcurrentHashMap<>();

    public void put(String key, Object value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public ConcurrentHashMap<String, Object> getUrlParams() {
        return urlParams;
    }

    /**
     * The fields as key=value pairs joined by '&', for logging.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
