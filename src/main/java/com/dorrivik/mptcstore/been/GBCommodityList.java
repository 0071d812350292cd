/*
 * Groups group-buy items under a named heading. Each GoodsBean gives an item's id, name, price,
 * images and on-shelf flag.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * One group of the group-buy goods list with its items.
 */
public class GBCommodityList {

    private String name;
    private List<GoodsBean> goods;

    public String getName() {
        return name;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public static class GoodsBean {

        /**
         * objId is the only identifier in the file. The group itself has none, so a group is known
         * only by its name.
         */
        private int objId;
        private String name;
        private double price;
        private boolean shelf;//是否上架
        private List<String> imgs;

        public int getObjId() {
            return objId;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public boolean isShelf() {
            return shelf;
        }

        /**
         * This is the only setter in the file, so the shelf flag is the one value a caller can
         * change on an existing item.
         */
        public void setShelf(boolean shelf) {
            this.shelf = shelf;
        }

        public List<String> getImgs() {
            return imgs;
        }
    }
}
