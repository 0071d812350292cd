package com.dorrivik.mptcstore.been;

/**
 * One spec row of the take-out item form, sent as the "spec" list.
 */
public class Special {

    private String specName;
    private double specPrice;

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public double getSpecPrice() {
        return specPrice;
    }

    public void setSpecPrice(double specPrice) {
        this.specPrice = specPrice;
    }
}
