/*
 * Wraps one page of full-reduction offers in data. Each DataBean holds a threshold amount
 * priceFull and a reduction priceDiscount, along with per-weekday availability and a type code
 * that says whether discounted goods qualify.
 */
package com.dorrivik.mptcstore.been;

import java.io.Serializable;
import java.util.List;

/**
 * One page of full-reduction offers (满减).
 */
public class DiscountList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable: it travels in the "DataBean" extra to the edit screen.
     */
    public static class DataBean implements Serializable {

        /**
         * Every field except objId has a setter, so an edit screen can change a received offer in
         * place while its id stays fixed.
         */
        private int objId;
        private String title;
        private double priceFull;
        private double priceDiscount;
        private List<Integer> dateLimit;//周一..周日, 1 可用
        private int type;//1101 打折商品不可用 1000 打折商品可用

        public int getObjId() {
            return objId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getPriceFull() {
            return priceFull;
        }

        public void setPriceFull(double priceFull) {
            this.priceFull = priceFull;
        }

        public double getPriceDiscount() {
            return priceDiscount;
        }

        public void setPriceDiscount(double priceDiscount) {
            this.priceDiscount = priceDiscount;
        }

        /**
         * Following the day order in the field's note, [1,1,1,1,1,0,0] makes an offer usable
         * Monday to Friday only.
         */
        public List<Integer> getDateLimit() {
            return dateLimit;
        }

        public void setDateLimit(List<Integer> dateLimit) {
            this.dateLimit = dateLimit;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
