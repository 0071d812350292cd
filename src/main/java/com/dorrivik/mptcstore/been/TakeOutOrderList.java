/*
 * Holds one page of order rows for the take-out and group-buy lists. Each row carries number,
 * type, status code and display text, title, image, goods name, paid price, creation time and
 * phone.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * One page of orders (take-out or group-buy).
 */
public class TakeOutOrderList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String orderNo;
        /**
         * Compare orderType with 1401 or 1402 to tell the two kinds of order apart.
         */
        private int orderType;//1401 外卖 1402 团购
        private int orderStatus;
        private String orderStatusStr;
        private String orderTitle;
        private String goodsImg;
        private String goodsName;
        /**
         * The price arrives as text and is never parsed here.
         */
        private String pricePay;//实际支付价格
        private String createTime;
        private String distributionPhone;//用户手机

        public String getOrderNo() {
            return orderNo;
        }

        public int getOrderType() {
            return orderType;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        /**
         * Only the status code and its display text have setters. A caller can change a row's
         * status in place without building a new row.
         */
        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getOrderStatusStr() {
            return orderStatusStr;
        }

        public void setOrderStatusStr(String orderStatusStr) {
            this.orderStatusStr = orderStatusStr;
        }

        public String getOrderTitle() {
            return orderTitle;
        }

        public String getGoodsImg() {
            return goodsImg;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getPricePay() {
            return pricePay;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDistributionPhone() {
            return distributionPhone;
        }
    }
}
