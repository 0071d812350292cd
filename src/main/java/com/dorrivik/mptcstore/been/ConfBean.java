/*
 * Carries three configuration strings through plain getters and setters that store and return them
 * unchanged; no field is validated, and each is null until its setter runs.
 */
package com.dorrivik.mptcstore.been;

public class ConfBean {

    /**
     * serverPhone : a
     * homeUrl : b
     * homeEmail : c
     */

    private String serverPhone;//客服电话
    private String homeUrl;//首页链接
    private String homeEmail;//邮箱

    public String getServerPhone() {
        return serverPhone;
    }

    public void setServerPhone(String serverPhone) {
        this.serverPhone = serverPhone;
    }

    public String getHomeEmail() {
        return homeEmail;
    }

    public void setHomeEmail(String homeEmail) {
        this.homeEmail = homeEmail;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }
}
