/*
 * Stands in for the shop side of the app's backend server: the paths a settled shop calls
 * (shop, orders, tickets, reviews, messages, goods, discounts, wallet). Part of
 * backend.BackendServer; every answer is computed from the shop's state in seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.b;
import static backend.BackendServer.d;
import static backend.BackendServer.find;
import static backend.BackendServer.i;
import static backend.BackendServer.list;
import static backend.BackendServer.money;
import static backend.BackendServer.newestFirst;
import static backend.BackendServer.now;
import static backend.BackendServer.page;
import static backend.BackendServer.s;

/**
 * Looks up the caller's settled shop, then hands each path to a handler that reads or changes that
 * shop's JSON in place. Accepted orders, refund decisions, redeemed tickets and read flags
 * therefore stay in the server's data for later calls. Finance and pay paths go to WalletRoutes,
 * and every other unmatched path goes to GoodsRoutes.
 */
final class ShopRoutes {

    static final int TAKE_OUT = 1401;
    static final int GROUP_BUY = 1402;

    private final BackendServer server;
    private final GoodsRoutes goods = new GoodsRoutes();
    private final WalletRoutes wallet;

    ShopRoutes(BackendServer server) {
        this.server = server;
        wallet = new WalletRoutes(server);
    }

    JsonElement route(Req r) {
        JsonObject shop = find(list(server.db, "shops"), "objId", i(server.owner(r.acct), "shopId"));
        if (shop == null) throw new Fail("店铺尚未入驻");
        switch (r.path) {
            case "api/shop/v1/info":
                return shopInfo(shop);
            case "api/shop/v1/run":
                shop.addProperty("shopRun", !b(shop, "shopRun"));
                r.info = b(shop, "shopRun") ? "店铺已开始营业" : "店铺已打烊";
                return null;
            case "api/shop/v1/edit":
                return editShop(shop, r);
            case "api/order/wm/v2/list":
                return orderList(shop, r);
            case "api/order/wm/v1/info":
                return orderDetail(shop, order(shop, r, TAKE_OUT));
            case "api/order/wm/v1/status_operate":
                return statusOperate(shop, r);
            case "api/order/wm/v1/refuse_reason":
                return server.db.get("refuseReasons");
            case "api/order/wm/v1/refund_operate":
                return refundOperate(shop, r);
            case "api/order/v1/comment_info":
                return comment(order(shop, r, 0));
            case "api/order/tg/v1/info_data":
                return gbOrderDetail(shop, order(shop, r, GROUP_BUY));
            case "api/order/tg/v1/ticket_code":
                return ticketCode(shop, r);
            case "api/order/tg/v1/use_ticket":
                return useTicket(shop, r);
            case "api/msg/v1/list":
                return messages(shop, r);
            default:
                if (r.path.startsWith("api/finance/") || r.path.startsWith("api/pay/")) return wallet.route(shop, r);
                return goods.route(shop, r);
        }
    }

    // ---------------------------------------------------------------- shop

    private JsonElement shopInfo(JsonObject shop) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"name", "logo", "phone", "introduce", "runTypeTwoId", "runTypeThreeId", "runType",
                "shopRun", "priceAverage", "shopRunBegin", "shopRunEnd", "deliverySelf", "priceDeliverySelf",
                "priceDeliveryBegin", "latitude", "longitude", "environmentImg"}) {
            if (shop.has(k)) o.add(k, shop.get(k));
        }
        JsonObject region = server.region(i(shop, "areaId"));
        o.addProperty("regionStr", (region == null ? "" : s(region, "provinceName") + s(region, "cityName")
                + s(region, "areaName")) + s(shop, "address"));
        JsonObject type = server.shopType(i(shop, "runTypeThreeId"));
        if (type == null) type = server.shopType(i(shop, "runTypeTwoId"));
        if (type != null) o.addProperty("runTypeName", s(type, "name"));
        o.addProperty("shopRunStr", b(shop, "shopRun") ? "营业中" : "打烊中");
        o.addProperty("deliverySelfStr", b(shop, "deliverySelf") ? "商家配送" : "平台配送");
        int wait = 0;
        for (JsonElement e : list(shop, "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (i(order, "orderType") == TAKE_OUT && i(order, "orderStatus") == 1101) wait++;
        }
        o.addProperty("waitOrderNum", wait);
        return o;
    }

    private JsonElement editShop(JsonObject shop, Req r) {
        if (r.has("threeTypeId")) {
            JsonObject type = server.shopType(r.integer("threeTypeId", 0));
            if (type == null || i(type, "pid") == 0) throw new Fail("请选择正确的经营类型");
            shop.addProperty("runTypeThreeId", i(type, "objId"));
            shop.addProperty("runTypeTwoId", i(type, "pid"));
        }
        for (String k : new String[]{"logo", "phone", "shopRunBegin", "shopRunEnd", "priceAverage", "introduce"}) {
            if (r.has(k)) shop.addProperty(k, r.str(k));
        }
        if (r.arr("environmentImg") != null) shop.add("environmentImg", r.arr("environmentImg"));
        if (r.has("runType")) {
            int runType = r.integer("runType", 0);
            if (runType != 1101 && runType != 1201 && runType != 1301) throw new Fail("请选择正确的经营方式");
            shop.addProperty("runType", runType);
        }
        if (r.has("deliverySelf")) shop.addProperty("deliverySelf", r.bool("deliverySelf", false));
        for (String k : new String[]{"priceDeliverySelf", "priceDeliveryBegin"}) {
            if (!r.has(k)) continue;
            double v = r.dbl(k, -1);
            if (v < 0) throw new Fail("请输入正确的金额");
            shop.addProperty(k, v);
        }
        r.info = "保存成功";
        return null;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject order(JsonObject shop, Req r, int type) {
        JsonObject order = find(list(shop, "orders"), "orderNo", r.need("orderNo", "订单号不能为空"));
        if (order == null) throw new Fail("订单不存在");
        if (type == TAKE_OUT && i(order, "orderType") != TAKE_OUT) throw new Fail("该订单不是外卖订单");
        if (type == GROUP_BUY && i(order, "orderType") != GROUP_BUY) throw new Fail("该订单不是团购订单");
        return order;
    }

    private String statusStr(JsonObject order) {
        String table = i(order, "orderType") == TAKE_OUT ? "takeOutStatus" : "groupBuyStatus";
        return s(server.db.getAsJsonObject(table), String.valueOf(i(order, "orderStatus")));
    }

    private static double goodsTotal(JsonObject order) {
        if (i(order, "orderType") == GROUP_BUY) return d(order, "price") * i(order, "num");
        double sum = 0;
        for (JsonElement g : order.getAsJsonArray("goods")) sum += d(g.getAsJsonObject(), "price") * i(g.getAsJsonObject(), "num");
        return sum;
    }

    static double payPrice(JsonObject order) {
        if (i(order, "orderType") == GROUP_BUY) return BackendServer.round2(goodsTotal(order));
        return BackendServer.round2(goodsTotal(order) + d(order, "pricePack") + d(order, "deliveryPrice")
                - d(order, "fullDiscount") - d(order, "voucher"));
    }

    /** A status tab of the take-out orders: 1200 delivering, 1400 finished, 1500 refunds; others exact. */
    private static boolean inStatus(int status, int filter) {
        switch (filter) {
            case 1200:
                return status == 1200 || status == 1202;
            case 1400:
                return status >= 1400 && status < 1500;
            case 1500:
                return status > 1500;
            default:
                return status == filter;
        }
    }

    private JsonElement orderList(JsonObject shop, Req r) {
        int status = r.integer("orderStatus", 0);
        // orderType 1501: group-buy orders; a status tab: take-out orders; neither: all orders
        int wanted = r.integer("orderType", 0) == 1501 ? GROUP_BUY : status != 0 ? TAKE_OUT : 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(shop, "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (wanted != 0 && i(o, "orderType") != wanted) continue;
            if (status != 0 && !inStatus(i(o, "orderStatus"), status)) continue;
            found.add(o);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject o : newestFirst(found)) {
            boolean takeOut = i(o, "orderType") == TAKE_OUT;
            JsonObject row = new JsonObject();
            row.addProperty("orderNo", s(o, "orderNo"));
            row.addProperty("orderType", i(o, "orderType"));
            row.addProperty("orderStatus", i(o, "orderStatus"));
            row.addProperty("orderStatusStr", statusStr(o));
            row.addProperty("orderTitle", (takeOut ? "外卖订单 · " : "团购订单 · ") + s(o, "userName"));
            StringBuilder names = new StringBuilder();
            if (takeOut) {
                JsonArray goods = o.getAsJsonArray("goods");
                row.addProperty("goodsImg", s(goods.get(0).getAsJsonObject(), "img"));
                for (JsonElement g : goods) {
                    if (names.length() > 0) names.append("、");
                    names.append(s(g.getAsJsonObject(), "name")).append(" x").append(i(g.getAsJsonObject(), "num"));
                }
            } else {
                row.addProperty("goodsImg", s(o, "img"));
                names.append(s(o, "goodsName")).append(" x").append(i(o, "num"));
            }
            row.addProperty("goodsName", names.toString());
            row.addProperty("pricePay", money(payPrice(o)));
            row.addProperty("createTime", s(o, "createTime"));
            row.addProperty("distributionPhone", s(o, "userPhone"));
            rows.add(row);
        }
        return page(rows, r);
    }

    private JsonElement orderDetail(JsonObject shop, JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("orderTitle", s(shop, "name") + " 外卖订单");
        o.addProperty("orderStatus", i(order, "orderStatus"));
        o.addProperty("orderStatusStr", statusStr(order));
        o.addProperty("shopName", s(shop, "name"));
        o.addProperty("shopPhone", s(shop, "phone"));
        o.addProperty("pricePackTotal", "￥" + money(d(order, "pricePack")));
        o.addProperty("deliveryPrice", "￥" + money(d(order, "deliveryPrice")));
        o.addProperty("fullDiscountPrice", "￥" + money(d(order, "fullDiscount")));
        o.addProperty("discountVoucherPrice", "￥" + money(d(order, "voucher")));
        o.addProperty("discounTotalPrice", "￥" + money(d(order, "fullDiscount") + d(order, "voucher")));
        o.addProperty("payPrice", "￥" + money(payPrice(order)));
        JsonArray goods = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            goods.add(goodsRow(s(g, "name"), i(g, "num"), d(g, "price") * i(g, "num")));
        }
        o.add("goodsList", goods);
        JsonObject info = new JsonObject();
        info.addProperty("orderNo", s(order, "orderNo"));
        info.addProperty("createTimeStr", s(order, "createTime"));
        info.addProperty("payMethod", s(order, "payMethod"));
        o.add("orderInfo", info);
        JsonObject dist = new JsonObject();
        boolean refund = i(order, "orderStatus") > 1500;
        dist.addProperty("distributionMethod", refund ? (order.has("arriveTime") ? s(order, "arriveTime") : "尽快送达")
                : b(order, "deliverySelf") ? "商家配送" : "平台配送");
        dist.addProperty("distributionUserName", s(order, "userName"));
        dist.addProperty("distributionPhone", s(order, "userPhone"));
        dist.addProperty("distributionAddress", s(order, "address"));
        dist.addProperty("remark", s(order, "remark"));
        o.add("distributionInfo", dist);
        if (order.has("rider")) o.add("deliveryInfo", order.get("rider"));
        if (order.has("refund")) {
            JsonObject after = order.getAsJsonObject("refund").deepCopy();
            if (order.has("refuseReason")) {
                after.addProperty("refundDesc", s(after, "refundDesc") + "（商家拒绝：" + s(order, "refuseReason") + "）");
            }
            o.add("afterSaleInfo", after);
        }
        return o;
    }

    /** A goods line of an order detail: name, "x" count and "￥" total. */
    private static JsonObject goodsRow(String name, int num, double total) {
        JsonObject row = new JsonObject();
        row.addProperty("goodsName", name);
        row.addProperty("goodsNum", "x" + num);
        row.addProperty("goodsPrice", "￥" + money(total));
        return row;
    }

    private JsonElement statusOperate(JsonObject shop, Req r) {
        JsonObject order = order(shop, r, TAKE_OUT);
        // the shop only accepts orders (1101 -> 1201); delivery moves them on
        if (r.integer("orderStatus", 0) != 1201) throw new Fail("订单当前状态不能进行该操作");
        if (i(order, "orderStatus") != 1101) throw new Fail("订单已不是待接单状态");
        order.addProperty("orderStatus", 1201);
        r.info = "接单成功";
        return null;
    }

    private JsonElement refundOperate(JsonObject shop, Req r) {
        JsonObject order = order(shop, r, 0);
        if (i(order, "orderStatus") != 1501) throw new Fail("该订单没有待处理的退款申请");
        if (r.bool("refund", false)) {
            order.addProperty("orderStatus", 1502);
            r.info = "已同意退款";
        } else {
            JsonObject reason = find(server.db.getAsJsonArray("refuseReasons"), "objId", r.integer("reasonId", 0));
            if (reason == null) throw new Fail("请选择拒绝原因");
            order.addProperty("orderStatus", 1503);
            order.addProperty("refuseReason", s(reason, "name"));
            r.info = "已拒绝退款";
        }
        return null;
    }

    private JsonElement comment(JsonObject order) {
        JsonObject c = order.getAsJsonObject("comment");
        if (c == null) throw new Fail("该订单暂无评价");
        JsonObject o = c.deepCopy();
        o.addProperty("createTimeStr", s(c, "createTime"));
        o.remove("createTime");
        return o;
    }

    // ---------------------------------------------------------------- group-buy orders and tickets

    private JsonElement gbOrderDetail(JsonObject shop, JsonObject order) {
        JsonObject o = new JsonObject();
        JsonArray tickets = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("tickets")) {
            JsonObject t = new JsonObject();
            t.addProperty("ticketCode", s(e.getAsJsonObject(), "code"));
            t.addProperty("used", b(e.getAsJsonObject(), "used"));
            tickets.add(t);
        }
        o.add("ticketCodes", tickets);
        JsonArray goods = new JsonArray();
        goods.add(goodsRow(s(order, "goodsName"), i(order, "num"), payPrice(order)));
        o.add("goodsInfo", goods);
        JsonObject tg = find(list(shop, "tgGoods"), "objId", i(order, "tgGoodsId"));
        o.add("useDesc", tg == null ? new JsonArray() : tg.get("description"));
        JsonObject info = new JsonObject();
        info.addProperty("createTimeStr", s(order, "createTime"));
        info.addProperty("payMethod", s(order, "payMethod"));
        info.addProperty("orderStatus", i(order, "orderStatus"));
        info.addProperty("orderStatusStr", statusStr(order));
        o.add("orderInfo", info);
        return o;
    }

    /** The ticket and its order: {order, ticket}. */
    private JsonObject[] ticket(JsonObject shop, Req r) {
        String code = r.need("ticketCode", "请输入券码");
        for (JsonElement e : list(shop, "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (i(order, "orderType") != GROUP_BUY) continue;
            JsonObject t = find(order.getAsJsonArray("tickets"), "code", code);
            if (t == null) continue;
            if (i(order, "orderStatus") > 1500) throw new Fail("该订单已申请退款，券码不可用");
            return new JsonObject[]{order, t};
        }
        throw new Fail("券码不存在");
    }

    static String weekdays(JsonArray flags) {
        String[] names = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int k = 0; k < 7 && k < flags.size(); k++) {
            if (flags.get(k).getAsInt() != 1) continue;
            if (sb.length() > 0) sb.append("、");
            sb.append(names[k]);
            n++;
        }
        return n == 7 ? "每天" : sb.toString();
    }

    private JsonElement ticketCode(JsonObject shop, Req r) {
        JsonObject[] found = ticket(shop, r);
        JsonObject tg = find(list(shop, "tgGoods"), "objId", i(found[0], "tgGoodsId"));
        JsonObject o = new JsonObject();
        o.addProperty("useDateStr", tg == null ? "每天" : weekdays(tg.getAsJsonArray("useDate")));
        o.addProperty("reserveStr", tg != null && b(tg, "reserve") ? "需提前预约" : "免预约");
        o.addProperty("retreatStr", tg != null && !b(tg, "retreat") ? "不可退款" : "随时退");
        JsonArray goods = new JsonArray();
        if (tg != null) {
            for (JsonElement e : tg.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("name", s(g, "name"));
                row.addProperty("number", i(g, "number"));
                row.addProperty("priceStr", "￥" + money(d(g, "price")));
                goods.add(row);
            }
        }
        o.add("goods", goods);
        o.add("description", tg == null ? new JsonArray() : tg.get("description"));
        o.addProperty("used", b(found[1], "used"));
        return o;
    }

    private JsonElement useTicket(JsonObject shop, Req r) {
        JsonObject[] found = ticket(shop, r);
        if (b(found[1], "used")) throw new Fail("该券码已使用");
        found[1].addProperty("used", true);
        found[1].addProperty("usedTime", now("yyyy-MM-dd HH:mm"));
        boolean all = true;
        for (JsonElement e : found[0].getAsJsonArray("tickets")) all &= b(e.getAsJsonObject(), "used");
        if (all && i(found[0], "orderStatus") == 1201) found[0].addProperty("orderStatus", 1401);
        r.info = "兑券成功";
        return null;
    }

    // ---------------------------------------------------------------- messages

    /** orderMsg true: order notices, false: system notices, absent: both. A listed page is then read. */
    private JsonElement messages(JsonObject shop, Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(shop, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (r.has("orderMsg") && b(m, "orderMsg") != r.bool("orderMsg", true)) continue;
            found.add(m);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject m : newestFirst(found)) rows.add(m.deepCopy());
        JsonObject answer = page(rows, r);
        for (JsonElement e : answer.getAsJsonArray("data")) {
            find(list(shop, "messages"), "objId", i(e.getAsJsonObject(), "objId")).addProperty("readed", true);
        }
        return answer;
    }
}
