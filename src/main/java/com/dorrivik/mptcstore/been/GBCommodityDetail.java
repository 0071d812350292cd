/*
 * Carries the full state of one group-buy item for its edit screen: the set contents and usage
 * notes as lists, a total and a discounted price, numTotal, booking and refund flags, weekday
 * availability, a flash-sale window, a recommend flag and images. The outer fields have no
 * setters. Set entries in GoodsBean can be rebuilt one by one through their setters.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * A group-buy item as loaded into its edit screen.
 */
public class GBCommodityDetail {

    private String name;
    private List<GoodsBean> goods;//套餐内容
    private List<String> description;//使用须知
    /**
     * priceTotal and priceDiscount are independent doubles. Nothing here enforces a relation
     * between them, such as priceDiscount ≤ priceTotal.
     */
    private double priceTotal;
    private double priceDiscount;
    private int numTotal;
    private boolean reserve;//是否需预约
    private boolean retreat;//是否可退
    private boolean shelf;
    /**
     * Following the day order in the note, [0,0,0,0,0,1,1] means the item is usable on weekends
     * only.
     */
    private List<Integer> useDate;//周一..周日, 1 可用
    private boolean recommend;
    private boolean spike;//秒杀
    /**
     * The flash-sale begin and end times are plain text. Nothing here ties them to spike, so they
     * are read as they are whatever the flag's value.
     */
    private String spikeBeginTime;
    private String spikeEndTime;
    private boolean activityOneYuan;
    private List<String> imgs;

    public String getName() {
        return name;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public List<String> getDescription() {
        return description;
    }

    public double getPriceTotal() {
        return priceTotal;
    }

    public double getPriceDiscount() {
        return priceDiscount;
    }

    public int getNumTotal() {
        return numTotal;
    }

    public boolean isReserve() {
        return reserve;
    }

    public boolean isRetreat() {
        return retreat;
    }

    public boolean isShelf() {
        return shelf;
    }

    public List<Integer> getUseDate() {
        return useDate;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public boolean isSpike() {
        return spike;
    }

    public String getSpikeBeginTime() {
        return spikeBeginTime;
    }

    public String getSpikeEndTime() {
        return spikeEndTime;
    }

    public boolean isActivityOneYuan() {
        return activityOneYuan;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /**
     * One entry of the set; also sent back as the "goods" list.
     */
    public static class GoodsBean {

        /**
         * Unlike the outer class, every field here has a setter, so a form can build an entry from
         * scratch with its name, price and number.
         */
        private String name;
        private double price;
        private int number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
