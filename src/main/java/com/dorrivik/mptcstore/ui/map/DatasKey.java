/*
 * Holds the two string constants used as keys for location info and search info.
 */
package com.dorrivik.mptcstore.ui.map;

public class DatasKey {
    public static final String LOCATION_INFO = "locationInfo";
    public static final String SEARCH_INFO = "searchInfo";
}
