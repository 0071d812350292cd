/*
 * Holds the details shown for a group-buy ticket looked up by code. These are date, booking and
 * refund notes as text, the goods it covers, description lines and whether it has already been
 * used.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * A group-buy ticket looked up by its code.
 */
public class TicketCode {

    private String useDateStr;//可用日期
    private String reserveStr;//预约说明
    private String retreatStr;//退款说明
    private List<GoodsBean> goods;
    private List<String> description;
    private boolean used;

    public String getUseDateStr() {
        return useDateStr;
    }

    public String getReserveStr() {
        return reserveStr;
    }

    public String getRetreatStr() {
        return retreatStr;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public List<String> getDescription() {
        return description;
    }

    public boolean isUsed() {
        return used;
    }

    /**
     * One line of goods on the ticket: name, count and a price already formatted as text.
     */
    public static class GoodsBean {

        private String name;
        private int number;
        private String priceStr;

        public String getName() {
            return name;
        }

        public int getNumber() {
            return number;
        }

        public String getPriceStr() {
            return priceStr;
        }
    }
}
