package com.dorrivik.mptcstore.been;

/**
 * The payout accounts bound to the shop; an unbound way has empty fields.
 */
public class DealWay {

    private String aliAccount;
    private String aliRealName;
    private String wxOpenId;
    private String bankName;
    private String branchBankName;
    private String bankCardNum;
    private int suggestWay;//1101 支付宝 1102 微信 1103 银行卡

    public String getAliAccount() {
        return aliAccount;
    }

    public String getAliRealName() {
        return aliRealName;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchBankName() {
        return branchBankName;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public int getSuggestWay() {
        return suggestWay;
    }
}
