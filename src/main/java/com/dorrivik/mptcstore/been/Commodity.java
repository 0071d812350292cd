/*
 * Describes one take-out item with its price parts, on-shelf state, images and named SpceBean
 * options, each with its own price. The nested SpceBean is Serializable as well, because Java
 * serialization must reach every object in the graph for the whole item to pass in an Intent
 * extra.
 */
package com.dorrivik.mptcstore.been;

import java.io.Serializable;
import java.util.List;

/**
 * One take-out item. Serializable: it travels in the "commodity" extra to its edit screen.
 */
public class Commodity implements Serializable {

    private int objId;
    private int categoryId;
    private String name;
    private String introduce;
    private double price;
    private double pricePack;//打包费
    private double priceDiscount;//折扣
    private boolean activityOneYuan;
    /**
     * setShelf is the class's only setter, so the on-shelf flag is the one value a caller can
     * change on an existing object. All other fields are read-only to callers.
     */
    private boolean shelf;//是否上架
    private List<String> imgs;
    private List<SpceBean> spce;//规格

    public int getObjId() {
        return objId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public double getPrice() {
        return price;
    }

    public double getPricePack() {
        return pricePack;
    }

    public double getPriceDiscount() {
        return priceDiscount;
    }

    public boolean isActivityOneYuan() {
        return activityOneYuan;
    }

    public boolean isShelf() {
        return shelf;
    }

    public void setShelf(boolean shelf) {
        this.shelf = shelf;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<SpceBean> getSpce() {
        return spce;
    }

    /**
     * One named option of the item, with a price of its own that is kept apart from the item's
     * base price field.
     */
    public static class SpceBean implements Serializable {

        private String name;
        private double price;

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }
    }
}
