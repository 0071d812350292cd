/*
 * Wraps one page of group-buy settlement records in data. Each DataBean ties an order number and a
 * ticket code to a voucher amount, rate, subsidy and cleared money, together with a creation time.
 */
package com.dorrivik.mptcstore.been;

import java.io.Serializable;
import java.util.List;

/**
 * One page of group-buy finance records. Amounts arrive as display text.
 */
public class FinanceGroupBuy {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable: it travels in the "GbDataBean" extra to the detail screen.
     */
    public static class DataBean implements Serializable {

        /**
         * Every field is a String, including the amounts, so summing or comparing records means
         * parsing the values first.
         */
        private String orderNo;
        private String ticketCode;
        private String priceDiscount;//券金额
        /**
         * These are the same three money fields that the take-out records carry, and here too they
         * are held as text.
         */
        private String moneyRate;
        private String moneySubsidy;
        private String moneyClean;
        private String createTime;

        public String getOrderNo() {
            return orderNo;
        }

        public String getTicketCode() {
            return ticketCode;
        }

        public String getPriceDiscount() {
            return priceDiscount;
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
