/*
 * Holds one shop's profile as plain fields, each with a getter and setter: text details, type ids,
 * open state, opening times, pricing, a location and a list of image names. Nothing is validated
 * or derived; each accessor reads or writes one field directly. Unset fields keep their Java
 * defaults of null, 0, 0.0 or false. Because the class implements Serializable, an instance can be
 * written with Java serialization, which also needs the list held in environmentImg to be
 * serializable.
 */
package com.dorrivik.mptcstore.been;

import java.io.Serializable;
import java.util.List;

public class ShopInfo implements Serializable {

    /**
     * name : aa
     * logo : bb
     * regionStr : cc
     * phone : dd
     * introduce : ee
     * runTypeTwoId : 1
     * runTypeThreeId : 2
     * runTypeName : ff
     * runType : 1
     * shopRun : true
     * shopRunStr : gg
     * priceAverage : hh
     * shopRunBegin : ii
     * shopRunEnd : jj
     * deliverySelf : true
     * deliverySelfStr : kk
     * priceDeliverySelf : 36.0
     * priceDeliveryBegin : 236.0
     * latitude : ll
     * longitude : mm
     * environmentImg : ["aaa.png","bbb.jpg"]
     * waitOrderNum : 6
     */

    private String name;
    private String logo;
    private String regionStr;
    private String phone;
    private String introduce;
    private int runTypeTwoId;
    private int runTypeThreeId;
    private String runTypeName;
    /**
     * runType is kept separately from runTypeTwoId, runTypeThreeId and runTypeName, and no setter
     * keeps these four consistent with each other.
     */
    private int runType;
    /**
     * shopRun is a flag and shopRunStr is a separate text; setting one leaves the other unchanged,
     * so callers must update both to keep them matching.
     */
    private boolean shopRun;
    private String shopRunStr;
    private String priceAverage;
    /**
     * Opening and closing times are plain strings, so no format or ordering between them is
     * enforced here.
     */
    private String shopRunBegin;
    private String shopRunEnd;
    private boolean deliverySelf;
    private String deliverySelfStr;
    /**
     * Delivery prices are doubles, as in the sample values 36.0 and 236.0, while priceAverage
     * above is kept as a string.
     */
    private double priceDeliverySelf;
    private double priceDeliveryBegin;
    /**
     * Coordinates are kept as strings, as in the sample above, so any map code must parse them and
     * handle null or malformed values itself.
     */
    private String latitude;
    private String longitude;
    private int waitOrderNum; //待接单数
    /**
     * Null until set; the getter returns this same list object rather than a copy, so changes made
     * through it affect this instance.
     */
    private List<String> environmentImg;//环境图片

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isShopRun() {
        return shopRun;
    }

    public void setShopRun(boolean shopRun) {
        this.shopRun = shopRun;
    }

    public String getShopRunStr() {
        return shopRunStr;
    }

    public void setShopRunStr(String shopRunStr) {
        this.shopRunStr = shopRunStr;
    }

    public String getRegionStr() {
        return regionStr;
    }

    public void setRegionStr(String regionStr) {
        this.regionStr = regionStr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public int getRunTypeTwoId() {
        return runTypeTwoId;
    }

    public void setRunTypeTwoId(int runTypeTwoId) {
        this.runTypeTwoId = runTypeTwoId;
    }

    public int getRunTypeThreeId() {
        return runTypeThreeId;
    }

    public void setRunTypeThreeId(int runTypeThreeId) {
        this.runTypeThreeId = runTypeThreeId;
    }

    public String getRunTypeName() {
        return runTypeName;
    }

    public void setRunTypeName(String runTypeName) {
        this.runTypeName = runTypeName;
    }

    public String getShopRunBegin() {
        return shopRunBegin;
    }

    public void setShopRunBegin(String shopRunBegin) {
        this.shopRunBegin = shopRunBegin;
    }

    public String getShopRunEnd() {
        return shopRunEnd;
    }

    public void setShopRunEnd(String shopRunEnd) {
        this.shopRunEnd = shopRunEnd;
    }

    public String getPriceAverage() {
        return priceAverage;
    }

    public void setPriceAverage(String priceAverage) {
        this.priceAverage = priceAverage;
    }

    public boolean isDeliverySelf() {
        return deliverySelf;
    }

    public void setDeliverySelf(boolean deliverySelf) {
        this.deliverySelf = deliverySelf;
    }

    public String getDeliverySelfStr() {
        return deliverySelfStr;
    }

    public void setDeliverySelfStr(String deliverySelfStr) {
        this.deliverySelfStr = deliverySelfStr;
    }

    public double getPriceDeliverySelf() {
        return priceDeliverySelf;
    }

    public void setPriceDeliverySelf(double priceDeliverySelf) {
        this.priceDeliverySelf = priceDeliverySelf;
    }

    public double getPriceDeliveryBegin() {
        return priceDeliveryBegin;
    }

    public void setPriceDeliveryBegin(double priceDeliveryBegin) {
        this.priceDeliveryBegin = priceDeliveryBegin;
    }

    /**
     * This overload takes an int, which is widened to double, so setPriceDeliveryBegin(236) stores
     * 236.0, the same as passing 236.0 to the double version.
     */
    public void setPriceDeliveryBegin(int priceDeliveryBegin) {
        this.priceDeliveryBegin = priceDeliveryBegin;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public List<String> getEnvironmentImg() {
        return environmentImg;
    }

    public void setEnvironmentImg(List<String> environmentImg) {
        this.environmentImg = environmentImg;
    }

    public int getWaitOrderNum() {
        return waitOrderNum;
    }

    public void setWaitOrderNum(int waitOrderNum) {
        this.waitOrderNum = waitOrderNum;
    }
}
