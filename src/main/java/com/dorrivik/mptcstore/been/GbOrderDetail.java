/*
 * Holds one group-buy order in four parts: its ticket codes, each with a used flag; the goods
 * lines; the usage notes; and an order-info block with time, payment method and status. Every
 * value is read-only to callers.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * A group-buy order in full with its ticket codes.
 */
public class GbOrderDetail {

    private List<TicketCodesBean> ticketCodes;
    private List<GoodsInfoBean> goodsInfo;
    private List<String> useDesc;//使用须知
    private OrderInfoBean orderInfo;

    public List<TicketCodesBean> getTicketCodes() {
        return ticketCodes;
    }

    public List<GoodsInfoBean> getGoodsInfo() {
        return goodsInfo;
    }

    public List<String> getUseDesc() {
        return useDesc;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public static class TicketCodesBean {

        private String ticketCode;
        /**
         * The used flag belongs to each code, so one order can mix used and unused tickets.
         * Counting the unused ones means walking ticketCodes.
         */
        private boolean used;

        public String getTicketCode() {
            return ticketCode;
        }

        public boolean isUsed() {
            return used;
        }
    }

    public static class GoodsInfoBean {

        /**
         * Name, count and price of a goods line all arrive as strings, so goodsNum must be parsed
         * before any arithmetic.
         */
        private String goodsName;
        private String goodsNum;
        private String goodsPrice;

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsNum() {
            return goodsNum;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }
    }

    public static class OrderInfoBean {

        private String createTimeStr;
        private String payMethod;
        /**
         * Status comes both as an int and as text in orderStatusStr. The text is not derived from
         * the number here, so both should come from the same response.
         */
        private int orderStatus;
        private String orderStatusStr;

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public String getOrderStatusStr() {
            return orderStatusStr;
        }
    }
}
