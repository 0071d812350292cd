/*
 * Holds one page of balance records. Each row has a finance number, a type code telling recharge
 * from withdrawal, the submitted amount, the balance after it, a status and a time.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * One page of recharge and withdrawal records.
 */
public class WithDrawRecharge {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String financeNo;
        /**
         * Compare with 2101 or 2001 to label the row.
         */
        private int financeType;//2101 充值 2001 提现
        /**
         * Amounts and status arrive as text, unlike the int type code.
         */
        private String moneySubmit;
        private String moneyBalance;
        private String financeStatus;
        private String createTime;

        public String getFinanceNo() {
            return financeNo;
        }

        public int getFinanceType() {
            return financeType;
        }

        public String getMoneySubmit() {
            return moneySubmit;
        }

        public String getMoneyBalance() {
            return moneyBalance;
        }

        public String getFinanceStatus() {
            return financeStatus;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
