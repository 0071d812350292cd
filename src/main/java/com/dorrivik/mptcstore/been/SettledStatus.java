/*
 * Holds the shop's onboarding (settle) record as read through its getters: status and review
 * remark, shop name, region, coordinates, address, business type, the responsible person's name,
 * phone and two card images, licence details and a recommend field. Nothing here writes the
 * fields. The whole object, nested region included, can be placed in an Intent as a Serializable
 * extra. BindWxActivity does this for statuses 1101 and 1301.
 */
package com.dorrivik.mptcstore.been;

import java.io.Serializable;
import java.util.List;

/**
 * The shop's onboarding record. Serializable: it travels in the "settledStatus" extra.
 */
public class SettledStatus implements Serializable {

    /**
     * Status code that picks the next screen after login or binding. BindWxActivity handles 1000,
     * 1101, 1201, 1202, 1301 and 1401, and stays put for any other value.
     */
    private int settledStatus;
    private String settledRemark;//审核备注
    private String shopName;
    private RegionRecordBean regionRecord;
    /**
     * Coordinates are kept as text, not numbers.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String runTypeName;
    private int runTypeId;
    private String dutyName;
    private String dutyPhone;
    private String dutyCardFront;
    private String dutyCardReverse;
    private String licenseName;
    private String licenseNo;
    private String licenseImg;
    private String recommend;
    /**
     * Codes of the fields that need attention, e.g. 1101 店铺名称必填.
     */
    private List<Integer> settledGuideRecord;

    public int getSettledStatus() {
        return settledStatus;
    }

    public String getSettledRemark() {
        return settledRemark;
    }

    public String getShopName() {
        return shopName;
    }

    public RegionRecordBean getRegionRecord() {
        return regionRecord;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getRunTypeName() {
        return runTypeName;
    }

    public int getRunTypeId() {
        return runTypeId;
    }

    public String getDutyName() {
        return dutyName;
    }

    public String getDutyPhone() {
        return dutyPhone;
    }

    public String getDutyCardFront() {
        return dutyCardFront;
    }

    public String getDutyCardReverse() {
        return dutyCardReverse;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getLicenseImg() {
        return licenseImg;
    }

    public String getRecommend() {
        return recommend;
    }

    public List<Integer> getSettledGuideRecord() {
        return settledGuideRecord;
    }

    /**
     * Must be Serializable as well. Putting the outer record in an Intent serializes this nested
     * object too, and a non-serializable field would make that write fail.
     */
    public static class RegionRecordBean implements Serializable {

        private String provinceName;
        private String cityName;
        private String areaName;
        private int areaId;

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getAreaName() {
            return areaName;
        }

        public int getAreaId() {
            return areaId;
        }
    }
}
