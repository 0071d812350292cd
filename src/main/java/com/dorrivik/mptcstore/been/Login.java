package com.dorrivik.mptcstore.been;

/**
 * A signed-in account (also one row of the sub-account list).
 */
public class Login {

    private int uid;
    private int settleStatus;//入驻状态
    private String token;
    private boolean thirdLoginSuccess;//微信是否已绑定
    private String record;//备注
    private String phone;

    public int getUid() {
        return uid;
    }

    public int getSettleStatus() {
        return settleStatus;
    }

    public String getToken() {
        return token;
    }

    public boolean isThirdLoginSuccess() {
        return thirdLoginSuccess;
    }

    public String getRecord() {
        return record;
    }

    public String getPhone() {
        return phone;
    }
}
