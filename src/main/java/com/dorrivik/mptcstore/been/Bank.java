package com.dorrivik.mptcstore.been;

/**
 * One bank of the bank-card picker.
 */
public class Bank {

    private int objId;
    private String name;

    public int getObjId() {
        return objId;
    }

    public String getName() {
        return name;
    }
}
