/*
 * Holds wallet figures as plain fields, each with a getter and setter: four doubles and one
 * display string, none of them validated or computed from the others.
 */
package com.dorrivik.mptcstore.been;

public class Wallet {


    /**
     * balance : 123456.0
     * freeMoney : 10.0
     * countNum : 10.0
     * countMoney : 321.0
     * countStr : 本月累计提现10笔,金额321元
     */

    private double balance;
    private double freeMoney;
    /**
     * countNum is a double like the amounts, so a count of 10 reads back as 10.0; countStr is
     * stored separately and is not built from countNum or countMoney.
     */
    private double countNum;
    private double countMoney;
    private String countStr;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getFreeMoney() {
        return freeMoney;
    }

    public void setFreeMoney(double freeMoney) {
        this.freeMoney = freeMoney;
    }

    public double getCountNum() {
        return countNum;
    }

    public void setCountNum(double countNum) {
        this.countNum = countNum;
    }

    public double getCountMoney() {
        return countMoney;
    }

    public void setCountMoney(double countMoney) {
        this.countMoney = countMoney;
    }

    public String getCountStr() {
        return countStr;
    }

    public void setCountStr(String countStr) {
        this.countStr = countStr;
    }
}
