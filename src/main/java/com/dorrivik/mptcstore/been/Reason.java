package com.dorrivik.mptcstore.been;

/**
 * One reason offered when a refund is refused.
 */
public class Reason {

    private int objId;
    private String name;

    public int getObjId() {
        return objId;
    }

    public String getName() {
        return name;
    }
}
