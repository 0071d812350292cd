/*
 * Stands in for the wallet side of the app's backend server: balance, payout accounts,
 * withdrawals, recharges (answered as unpaid, pending orders) and the money history of the
 * logged-in shop. Part of backend.BackendServer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.b;
import static backend.BackendServer.d;
import static backend.BackendServer.empty;
import static backend.BackendServer.find;
import static backend.BackendServer.i;
import static backend.BackendServer.list;
import static backend.BackendServer.md5;
import static backend.BackendServer.money;
import static backend.BackendServer.newestFirst;
import static backend.BackendServer.now;
import static backend.BackendServer.page;
import static backend.BackendServer.round2;
import static backend.BackendServer.s;

/**
 * Serves the shop's finance and pay paths from the shop's wallet, dealWay and records objects, and
 * withdrawals and recharges change these in place. In this stub a recharge only adds a record
 * marked as awaiting payment and never raises the balance.
 */
final class WalletRoutes {

    private final BackendServer server;

    WalletRoutes(BackendServer server) {
        this.server = server;
    }

    JsonElement route(JsonObject shop, Req r) {
        switch (r.path) {
            case "api/finance/v1/wallet":
                return wallet(shop);
            case "api/finance/v1/deal_way":
                return dealWay(shop);
            case "api/finance/v1/bind":
                return bind(shop, r);
            case "api/finance/v1/withdraw":
                return withdraw(shop, r);
            case "api/finance/v1/withdraw_recharge":
                return withdrawRecharge(shop, r);
            case "api/finance/v1/wm":
                return takeOutRecords(shop, r);
            case "api/finance/v1/tg":
                return groupBuyRecords(shop, r);
            case "api/pay/v1/recharge_wx":
                return wxPay(shop, recharge(shop, r, "微信"));
            case "api/pay/v1/recharge_ali":
                return aliPay(recharge(shop, r, "支付宝"));
            default:
                throw new Fail("1404", "接口不存在：" + r.path);
        }
    }

    private static JsonObject way(JsonObject shop) {
        JsonObject w = shop.getAsJsonObject("dealWay");
        if (w == null) {
            w = new JsonObject();
            shop.add("dealWay", w);
        }
        return w;
    }

    private static boolean bound(JsonObject w, int type) {
        String key = type == 1101 ? "aliAccount" : type == 1102 ? "wxOpenId" : type == 1103 ? "bankCardNum" : null;
        return key != null && !empty(s(w, key));
    }

    private static String wayName(int type) {
        return type == 1101 ? "支付宝" : type == 1102 ? "微信" : "银行卡";
    }

    // ---------------------------------------------------------------- wallet and payout accounts

    private JsonElement wallet(JsonObject shop) {
        JsonObject w = shop.getAsJsonObject("wallet");
        String month = now("yyyy-MM");
        int count = 0;
        double sum = 0;
        for (JsonElement e : list(shop, "records")) {
            JsonObject rec = e.getAsJsonObject();
            if (i(rec, "financeType") == 2001 && s(rec, "createTime").startsWith(month) && !s(rec, "status").contains("失败")) {
                count++;
                sum += d(rec, "money");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("balance", d(w, "balance"));
        o.addProperty("freeMoney", d(w, "freeMoney"));
        o.addProperty("countNum", (double) count);
        o.addProperty("countMoney", round2(sum));
        o.addProperty("countStr", "本月累计提现" + count + "笔,金额" + money(sum) + "元");
        return o;
    }

    /** The bound accounts; suggestWay is the last way withdrawn to while bound, else the first bound one. */
    private JsonElement dealWay(JsonObject shop) {
        JsonObject w = way(shop);
        JsonObject o = w.deepCopy();
        o.remove("lastWay");
        JsonObject bank = find(server.db.getAsJsonArray("banks"), "objId", i(w, "bankId"));
        if (bank != null) o.addProperty("bankName", s(bank, "name"));
        int suggest = bound(w, i(w, "lastWay")) ? i(w, "lastWay") : 0;
        for (int t = 1101; suggest == 0 && t <= 1103; t++) if (bound(w, t)) suggest = t;
        o.addProperty("suggestWay", suggest);
        return o;
    }

    /** type 1101 Alipay (SMS 3107), 1102 WeChat (3108), 1103 bank card (3109); the code went to the account's phone. */
    private JsonElement bind(JsonObject shop, Req r) {
        int type = r.integer("type", 0);
        JsonObject values = new JsonObject();
        if (type == 1101) {
            values.addProperty("aliAccount", r.need("aliAccount", "请输入支付宝账号"));
            values.addProperty("aliRealName", r.need("aliRealName", "请输入真实姓名"));
        } else if (type == 1102) {
            values.addProperty("wxOpenId", r.need("wxOpenId", "微信授权信息缺失"));
        } else if (type == 1103) {
            if (find(server.db.getAsJsonArray("banks"), "objId", r.integer("bankId", 0)) == null) throw new Fail("请选择开户银行");
            values.addProperty("bankId", r.integer("bankId", 0));
            values.addProperty("branchBankName", r.need("branchBankName", "请输入开户支行"));
            String card = r.need("bankCardNum", "请输入银行卡号").replace(" ", "");
            if (!card.matches("\\d{12,19}")) throw new Fail("请输入正确的银行卡号");
            values.addProperty("bankCardNum", card);
            values.addProperty("bankCardName", r.need("bankCardName", "请输入持卡人姓名"));
        } else {
            throw new Fail("绑定类型错误");
        }
        server.checkCode(s(r.acct, "phone"), type == 1101 ? 3107 : type == 1102 ? 3108 : 3109, r.str("code"));
        JsonObject w = way(shop);
        for (String k : values.keySet()) w.add(k, values.get(k));
        r.info = wayName(type) + "绑定成功";
        return null;
    }

    private JsonObject addRecord(JsonObject shop, int financeType, double amount, String status, String way) {
        JsonArray records = list(shop, "records");
        JsonObject rec = new JsonObject();
        rec.addProperty("financeNo", (financeType == 2001 ? "TX" : "CZ") + now("yyyyMMddHHmmss") + String.format("%03d", records.size()));
        rec.addProperty("financeType", financeType);
        rec.addProperty("money", amount);
        rec.addProperty("balance", d(shop.getAsJsonObject("wallet"), "balance"));
        rec.addProperty("status", status);
        rec.addProperty("way", way);
        rec.addProperty("createTime", now("yyyy-MM-dd HH:mm"));
        records.add(rec);
        return rec;
    }

    private JsonElement withdraw(JsonObject shop, Req r) {
        double amount = round2(r.dbl("money", 0));
        int type = r.integer("type", 0);
        if (amount <= 0) throw new Fail("请输入正确的提现金额");
        JsonObject w = way(shop);
        if (!bound(w, type)) throw new Fail("请先绑定提现账户");
        JsonObject wallet = shop.getAsJsonObject("wallet");
        double free = d(wallet, "freeMoney");
        if (amount > free) throw new Fail("可提现余额不足，最多可提现" + money(free) + "元");
        wallet.addProperty("freeMoney", round2(free - amount));
        wallet.addProperty("balance", round2(d(wallet, "balance") - amount));
        addRecord(shop, 2001, amount, "审核中", wayName(type));
        w.addProperty("lastWay", type);
        r.info = "提现申请已提交，预计1-3个工作日到账";
        return null;
    }

    private JsonObject recharge(JsonObject shop, Req r, String way) {
        double amount = round2(r.dbl("money", 0));
        if (amount <= 0) throw new Fail("请输入正确的充值金额");
        return addRecord(shop, 2101, amount, "待支付", way);
    }

    private JsonElement wxPay(JsonObject shop, JsonObject rec) {
        JsonObject o = new JsonObject();
        // WeChat Pay's app payment needs the merchant's own app id and a sign made by WeChat's
        // rules over the sorted fields and the merchant key. This stub uses a fixed app id and
        // signs with an upper-case MD5 of this JSON instead, so the WeChat SDK would not accept
        // the request.
        o.addProperty("appid", "wx-stand-in-app");
        o.addProperty("partnerid", "stand-in-" + i(shop, "objId"));
        o.addProperty("prepayid", "wx" + s(rec, "financeNo"));
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("sign", md5(o.toString()).toUpperCase());
        return o;
    }

    private JsonElement aliPay(JsonObject rec) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", s(rec, "financeNo"));
        biz.addProperty("total_amount", money(d(rec, "money")));
        biz.addProperty("subject", "钱包充值");
        String order = "app_id=stand-in-app&biz_content=" + enc(biz.toString()) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc(now("yyyy-MM-dd HH:mm:ss")) + "&version=1.0";
        // The order string declares sign_type RSA2, which Alipay checks as an RSA-SHA256
        // signature, but this stub appends an MD5 of the string and uses a fixed app id, so
        // Alipay's SDK would reject it.
        return new com.google.gson.JsonPrimitive(order + "&sign=" + md5(order));
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- money history

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    /** type 2101 recharges, 2001 withdrawals, absent both. */
    private JsonElement withdrawRecharge(JsonObject shop, Req r) {
        int type = r.integer("type", 0);
        List<JsonObject> rows = new ArrayList<>();
        JsonArray records = list(shop, "records");
        for (int k = records.size() - 1; k >= 0; k--) {
            JsonObject rec = records.get(k).getAsJsonObject();
            if (type != 0 && i(rec, "financeType") != type) continue;
            JsonObject o = new JsonObject();
            o.addProperty("financeNo", s(rec, "financeNo"));
            o.addProperty("financeType", i(rec, "financeType"));
            o.addProperty("moneySubmit", money(d(rec, "money")));
            o.addProperty("moneyBalance", money(d(rec, "balance")));
            o.addProperty("financeStatus", s(rec, "status"));
            o.addProperty("createTime", s(rec, "createTime"));
            rows.add(o);
        }
        return page(array(newestFirst(rows)), r);
    }

    /** One record per finished take-out order (1400-1402); keyWord matches the order number. */
    private JsonElement takeOutRecords(JsonObject shop, Req r) {
        String key = r.str("keyWord");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(shop, "orders")) {
            JsonObject order = e.getAsJsonObject();
            int status = i(order, "orderStatus");
            if (i(order, "orderType") != ShopRoutes.TAKE_OUT || status < 1400 || status > 1402) continue;
            if (!empty(key) && !s(order, "orderNo").contains(key)) continue;
            double pay = ShopRoutes.payPrice(order);
            double rate = round2(pay * d(shop, "moneyRate"));
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", s(order, "orderNo"));
            o.addProperty("orderNum", "#" + daySeq(shop, order));
            o.addProperty("orderPrice", money(pay));
            o.addProperty("deliverySelfStr", b(order, "deliverySelf") ? "商家配送" : "平台配送");
            o.addProperty("deliveryPrice", money(d(order, "deliveryPrice")));
            o.addProperty("moneyRate", money(rate));
            o.addProperty("moneySubsidy", money(d(order, "subsidy")));
            o.addProperty("moneyClean", money(pay - rate + d(order, "subsidy")));
            o.addProperty("createTime", s(order, "createTime"));
            rows.add(o);
        }
        return page(array(newestFirst(rows)), r);
    }

    /** The order's number among the shop's take-out orders of its day. */
    private static int daySeq(JsonObject shop, JsonObject order) {
        String time = s(order, "createTime");
        int n = 0;
        for (JsonElement e : list(shop, "orders")) {
            JsonObject o = e.getAsJsonObject();
            String t = s(o, "createTime");
            if (i(o, "orderType") == ShopRoutes.TAKE_OUT && t.substring(0, 10).equals(time.substring(0, 10)) && t.compareTo(time) <= 0) n++;
        }
        return n;
    }

    /** One record per redeemed ticket of an order not refunded; keyWord matches order number or ticket code. */
    private JsonElement groupBuyRecords(JsonObject shop, Req r) {
        String key = r.str("keyWord");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(shop, "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (i(order, "orderType") != ShopRoutes.GROUP_BUY || i(order, "orderStatus") > 1500) continue;
            for (JsonElement t : order.getAsJsonArray("tickets")) {
                JsonObject ticket = t.getAsJsonObject();
                if (!b(ticket, "used")) continue;
                if (!empty(key) && !s(order, "orderNo").contains(key) && !s(ticket, "code").contains(key)) continue;
                double price = d(order, "price");
                double rate = round2(price * d(shop, "tgRate"));
                JsonObject o = new JsonObject();
                o.addProperty("orderNo", s(order, "orderNo"));
                o.addProperty("ticketCode", s(ticket, "code"));
                o.addProperty("priceDiscount", money(price));
                o.addProperty("moneyRate", money(rate));
                o.addProperty("moneySubsidy", money(0));
                o.addProperty("moneyClean", money(price - rate));
                o.addProperty("createTime", s(ticket, "usedTime"));
                rows.add(o);
            }
        }
        return page(array(newestFirst(rows)), r);
    }
}
