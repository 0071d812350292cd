package com.dorrivik.mptcstore.been;

/**
 * One business type (经营类型) of the type pickers.
 */
public class ShopType {

    private int objId;
    private String name;
    private String iconUrl;

    public int getObjId() {
        return objId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
