/*
 * Wraps one page of take-out settlement records in data. Each DataBeen carries the order
 * identifiers, the order price and delivery charge, the platform fee, the subsidy and the settled
 * amount, together with a creation time. Every value is a string.
 */
package com.dorrivik.mptcstore.been;

import java.io.Serializable;
import java.util.List;

/**
 * One page of take-out finance records. Amounts arrive as display text.
 */
public class FinanceTakeOut {

    private List<DataBeen> data;

    public List<DataBeen> getData() {
        return data;
    }

    /**
     * Serializable: it travels in the "DataBean" extra to the detail screen.
     */
    public static class DataBeen implements Serializable {

        /**
         * orderNo and orderNum are two separate fields. orderNum is the sequence number noted
         * beside it, so the two cannot stand in for each other.
         */
        private String orderNo;
        private String orderNum;//订单序号
        private String orderPrice;
        private String deliverySelfStr;//配送方式
        private String deliveryPrice;
        private String moneyRate;//平台服务费
        private String moneySubsidy;//补贴
        private String moneyClean;//结算金额
        /**
         * The creation time is text as well, so sorting records by time needs parsing.
         */
        private String createTime;

        public String getOrderNo() {
            return orderNo;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getOrderPrice() {
            return orderPrice;
        }

        public String getDeliverySelfStr() {
            return deliverySelfStr;
        }

        public String getDeliveryPrice() {
            return deliveryPrice;
        }

        public String getMoneyRate() {
            return moneyRate;
        }

        public String getMoneySubsidy() {
            return moneySubsidy;
        }

        public String getMoneyClean() {
            return moneyClean;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
