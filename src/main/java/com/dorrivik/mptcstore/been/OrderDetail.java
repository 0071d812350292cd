/*
 * Gathers one take-out order for display: title and status, shop name and phone, the charges and
 * discounts, the goods lines, and four nested blocks. The blocks hold the order info, the
 * recipient's delivery details, the rider, and any refund request. Every field is read-only to
 * callers.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * A take-out order in full. Amounts arrive as display text with the currency sign first,
 * e.g. "￥12.00".
 */
public class OrderDetail {

    private String orderTitle;
    /**
     * orderStatus and orderStatusStr are separate fields. The text is not computed from the number
     * here, so both should come from the same response.
     */
    private int orderStatus;
    private String orderStatusStr;
    private String shopName;
    private String shopPhone;
    /**
     * All charge fields are display strings. To compute with one, strip the leading currency sign
     * before parsing; for example, "￥3.50" becomes 3.50.
     */
    private String pricePackTotal;//打包费
    private String deliveryPrice;//配送费
    private String fullDiscountPrice;//满减扣款
    private String discountVoucherPrice;//优惠券扣款
    private String discounTotalPrice;//已优惠金额
    /**
     * payPrice is received as it is, not computed. Nothing here checks it against the goods,
     * packing and delivery charges less the discounts.
     */
    private String payPrice;//应付金额
    private List<GoodsListBean> goodsList;
    private OrderInfoBean orderInfo;
    private DistributionInfoBean distributionInfo;
    private DeliveryInfo deliveryInfo;//配送人信息, null until a rider takes the order
    private AfterSaleInfo afterSaleInfo;//售后信息, null without a refund request

    public String getOrderTitle() {
        return orderTitle;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusStr() {
        return orderStatusStr;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public String getPricePackTotal() {
        return pricePackTotal;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getFullDiscountPrice() {
        return fullDiscountPrice;
    }

    public String getDiscountVoucherPrice() {
        return discountVoucherPrice;
    }

    public String getDiscounTotalPrice() {
        return discounTotalPrice;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public DistributionInfoBean getDistributionInfo() {
        return distributionInfo;
    }

    /**
     * Callers must null-check this before reading its fields. For example,
     * getDeliveryInfo().getDeliveryName() throws NullPointerException on an order that no rider
     * has taken. The same holds for getAfterSaleInfo() on an order without a refund request.
     */
    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public AfterSaleInfo getAfterSaleInfo() {
        return afterSaleInfo;
    }

    /**
     * goodsNum is text like the prices, so a line's quantity needs parsing before any arithmetic.
     */
    public static class GoodsListBean {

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

    /**
     * orderNo sits here rather than on the outer class, so it is reached through getOrderInfo(),
     * which needs a non-null orderInfo.
     */
    public static class OrderInfoBean {

        private String orderNo;
        private String createTimeStr;//下单时间
        private String payMethod;//支付方式

        public String getOrderNo() {
            return orderNo;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public String getPayMethod() {
            return payMethod;
        }
    }

    /**
     * The recipient's name, phone and address for the order. This block is separate from
     * DeliveryInfo below, which carries the rider's details.
     */
    public static class DistributionInfoBean {

        private String distributionMethod;//配送方式
        private String distributionUserName;
        private String distributionPhone;
        private String distributionAddress;
        private String remark;

        public String getDistributionMethod() {
            return distributionMethod;
        }

        public String getDistributionUserName() {
            return distributionUserName;
        }

        public String getDistributionPhone() {
            return distributionPhone;
        }

        public String getDistributionAddress() {
            return distributionAddress;
        }

        public String getRemark() {
            return remark;
        }
    }

    public static class DeliveryInfo {

        private String deliveryName;
        private String deliveryPhone;
        private String deliveryHeadImg;
        /**
         * The rider's coordinates are strings, so a map needs Double.parseDouble on each; for
         * example, "31.23" becomes 31.23. An empty string would throw NumberFormatException.
         */
        private String deliveryLatitude;
        private String deliveryLongitude;

        public String getDeliveryName() {
            return deliveryName;
        }

        public String getDeliveryPhone() {
            return deliveryPhone;
        }

        public String getDeliveryHeadImg() {
            return deliveryHeadImg;
        }

        public String getDeliveryLatitude() {
            return deliveryLatitude;
        }

        public String getDeliveryLongitude() {
            return deliveryLongitude;
        }
    }

    /**
     * Both of its values are plain text: a short refund reason and a longer description.
     */
    public static class AfterSaleInfo {

        private String refundReason;
        private String refundDesc;

        public String getRefundReason() {
            return refundReason;
        }

        public String getRefundDesc() {
            return refundDesc;
        }
    }
}
