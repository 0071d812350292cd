/*
 * Turns order data into text and sends it to a PrinterInstance. printNote resets the printer,
 * prints the order title and shop name with one alignment and character multiple, then switches
 * settings and builds the rest of the receipt in a StringBuffer. That buffer goes out in a single
 * printText call, followed by a final setPrinter call. printText prints only a fixed heading.
 */
package com.dorrivik.mptcstore.ui.mine.printer;

import android.content.Context;
import android.content.res.Resources;

import com.android.print.sdk.PrinterInstance;
import com.dorrivik.mptcstore.been.OrderDetail;

import java.util.List;

public class PrintUtils {

    /**
     * Ignores resources; it only resets the printer, prints a fixed heading and ends with the same
     * setPrinter(1, 2) call that printNote ends with.
     */
    public static void printText(Resources resources, PrinterInstance mPrinter) {
        mPrinter.init();

        mPrinter.printText("订单");

        mPrinter.setPrinter(1, 2);

    }

    public static void printNote(Context context, PrinterInstance mPrinter, OrderDetail orderDetail) {
        mPrinter.init();
        StringBuffer sb = new StringBuffer();
        mPrinter.setPrinter(13, 1);          // 0 left  1 center  2 right
        mPrinter.setCharacterMultiple(1, 1);
        mPrinter.printText(orderDetail.getOrderTitle() + "\n");
        mPrinter.printText("\n");
        mPrinter.printText(orderDetail.getShopName() + "\n");
        mPrinter.printText("\n");
        // Settings change here, so every line that follows in the buffer uses the second alignment
        // and character multiple.
        mPrinter.setPrinter(13, 0);
        mPrinter.setCharacterMultiple(0, 0);
        sb.append("订单编号：" + orderDetail.getOrderInfo().getOrderNo() + "\n");
        sb.append("\n");
        sb.append("订单商品：" + "\n");
        List<OrderDetail.GoodsListBean> goodsList = orderDetail.getGoodsList();
        for (int i = 0; i < goodsList.size(); i++) {
            String price = goodsList.get(i).getGoodsPrice();
            // substring(1) drops the first character of each price string, so "x12.50" prints as
            // "12.50". An empty price string throws StringIndexOutOfBoundsException, and so do the
            // pack, delivery, discount and pay amounts below.
            sb.append(goodsList.get(i).getGoodsName() + "  " + goodsList.get(i).getGoodsNum() + "  " + price.substring(1, price.length())+"\n");
        }
        sb.append("\n");
        String packPrice = orderDetail.getPricePackTotal();
        sb.append("打包费用：" + packPrice.substring(1, packPrice.length()) + "\n");
        String deliveryPrice = orderDetail.getDeliveryPrice();
        sb.append("配送费用：" + deliveryPrice.substring(1, deliveryPrice.length()) + "\n");
        String discount = orderDetail.getDiscounTotalPrice();
        sb.append("优惠金额：" + discount.substring(1, discount.length()) + "\n");
        String pay = orderDetail.getPayPrice();
        sb.append("合计：" + pay.substring(1, pay.length()) + "\n");
        OrderDetail.DistributionInfoBean distribution = orderDetail.getDistributionInfo();
        sb.append("==============================" + "\n");
        sb.append("客户名称：" + distribution.getDistributionUserName() + "  " + distribution.getDistributionPhone() + "\n");
        sb.append("送达地址：" + distribution.getDistributionAddress() + "\n");
        sb.append("客户留言：" + distribution.getRemark() + "\n");
        sb.append("==============================" + "\n");
        OrderDetail.DeliveryInfo disInfo = orderDetail.getDeliveryInfo();
        // With no delivery info the rider line is left out entirely. With info but no rider name,
        // a placeholder is printed and the phone is skipped.
        if (disInfo != null) {
            if (disInfo.getDeliveryName() == null) {
                sb.append("骑手名称：" + "暂无" + "\n");
            } else {
                sb.append("骑手名称：" + disInfo.getDeliveryName() + "  " + disInfo.getDeliveryPhone() + "\n");
            }
        }
        sb.append("\n");
        sb.append("联系商家：" + orderDetail.getShopPhone() + "\n");
        sb.append("==============================" + "\n");
        sb.append("欢迎继续光临！" + "\n");
        sb.append("九九同城APP为你持续带来优质服务!" + "\n");

        // The whole body from the order number down is sent in this one call.
        mPrinter.printText(sb.toString());

        mPrinter.setPrinter(1, 2);

    }
}
