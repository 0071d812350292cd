/*
 * Stands in for the goods side of the app's backend server: take-out categories and goods,
 * group-buy goods and full-reduction discounts of the logged-in shop. Part of
 * backend.BackendServer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.Fail;
import static backend.BackendServer.Req;
import static backend.BackendServer.b;
import static backend.BackendServer.d;
import static backend.BackendServer.empty;
import static backend.BackendServer.find;
import static backend.BackendServer.i;
import static backend.BackendServer.list;
import static backend.BackendServer.nextId;
import static backend.BackendServer.page;
import static backend.BackendServer.s;

final class GoodsRoutes {

    private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?";

    JsonElement route(JsonObject shop, Req r) {
        switch (r.path) {
            case "api/wm/category/v1/list":
                return categories(shop);
            case "api/wm/category/v1/add":
                return addCategory(shop, r);
            case "api/wm/category/v1/edit":
                return editCategory(shop, r);
            case "api/wm/category/v1/del": {
                JsonObject c = item(shop, "categories", r, "分类不存在");
                list(shop, "categories").remove(c);
                JsonArray goods = list(shop, "goods");
                for (int k = goods.size() - 1; k >= 0; k--) {
                    if (i(goods.get(k).getAsJsonObject(), "categoryId") == i(c, "objId")) goods.remove(k);
                }
                r.info = "删除成功";
                return null;
            }
            case "api/wm/goods/v1/list":
                return goodsList(shop, r.integer("categoryId", 0));
            case "api/wm/goods/v1/add_edit":
                return saveGoods(shop, r);
            case "api/wm/goods/v1/shelf_del":
                return shelfOrDelete(shop, "goods", r);
            case "api/tg/goods/v2/list":
                return groupBuyList(shop);
            case "api/tg/goods/v1/info":
                return groupBuyDetail(item(shop, "tgGoods", r, "商品不存在"));
            case "api/tg/goods/v1/add_edit":
                return saveGroupBuy(shop, r);
            case "api/tg/goods/v1/shelf_del":
                return shelfOrDelete(shop, "tgGoods", r);
            case "api/discount/v1/full_list":
                return discounts(shop, r);
            case "api/discount/v1/full_edit":
                return saveDiscount(shop, r);
            case "api/discount/v1/full_del":
                list(shop, "discounts").remove(item(shop, "discounts", r, "满减优惠不存在"));
                r.info = "删除成功";
                return null;
            default:
                throw new Fail("1404", "接口不存在：" + r.path);
        }
    }

    private static JsonObject item(JsonObject shop, String kind, Req r, String missing) {
        JsonObject o = find(list(shop, kind), "objId", r.integer("objId", 0));
        if (o == null) throw new Fail(missing);
        return o;
    }

    private static List<JsonObject> sorted(JsonArray a, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparingDouble((JsonObject o) -> d(o, key)));
        return out;
    }

    /** A non-empty list of the request, or the message as a Fail. */
    private static JsonArray needList(Req r, String k, String msg) {
        JsonArray a = r.arr(k);
        if (a == null || a.size() == 0) throw new Fail(msg);
        return a;
    }

    private static boolean anyDay(JsonArray days) {
        if (days == null || days.size() != 7) return false;
        for (JsonElement e : days) if (e.getAsInt() == 1) return true;
        return false;
    }

    // ---------------------------------------------------------------- categories

    private JsonElement categories(JsonObject shop) {
        JsonArray out = new JsonArray();
        for (JsonObject c : sorted(list(shop, "categories"), "sortNum")) out.add(c.deepCopy());
        return out;
    }

    private static void checkName(JsonObject shop, String name, JsonObject self) {
        if (empty(name)) throw new Fail("请输入分类名称");
        JsonObject same = find(list(shop, "categories"), "name", name);
        if (same != null && same != self) throw new Fail("分类名称已存在");
    }

    private JsonElement addCategory(JsonObject shop, Req r) {
        String name = r.str("name");
        checkName(shop, name, null);
        JsonArray cats = list(shop, "categories");
        JsonObject c = new JsonObject();
        c.addProperty("objId", nextId(cats, "objId"));
        c.addProperty("name", name);
        c.addProperty("sortNum", nextId(cats, "sortNum"));
        cats.add(c);
        r.info = "添加成功";
        return null;
    }

    /** A sortNum moves the category to the place of the one holding that number; all are renumbered. */
    private JsonElement editCategory(JsonObject shop, Req r) {
        JsonObject c = item(shop, "categories", r, "分类不存在");
        if (r.has("name")) {
            checkName(shop, r.str("name"), c);
            c.addProperty("name", r.str("name"));
        }
        if (r.has("sortNum")) {
            int target = r.integer("sortNum", 0);
            List<JsonObject> order = sorted(list(shop, "categories"), "sortNum");
            boolean down = target > i(c, "sortNum");
            int at = 0;
            for (JsonObject o : order) {
                if (o != c && (down ? i(o, "sortNum") <= target : i(o, "sortNum") < target)) at++;
            }
            order.remove(c);
            order.add(Math.min(at, order.size()), c);
            for (int k = 0; k < order.size(); k++) order.get(k).addProperty("sortNum", k + 1);
        }
        r.info = "修改成功";
        return null;
    }

    // ---------------------------------------------------------------- take-out goods

    private JsonElement goodsList(JsonObject shop, int categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(shop, "goods")) {
            JsonObject g = e.getAsJsonObject();
            if (i(g, "categoryId") != categoryId) continue;
            JsonObject o = g.deepCopy();
            double min = Double.MAX_VALUE;
            for (JsonElement sp : g.getAsJsonArray("spce")) min = Math.min(min, d(sp.getAsJsonObject(), "price"));
            o.addProperty("price", min == Double.MAX_VALUE ? 0 : min);
            out.add(o);
        }
        return out;
    }

    private JsonElement saveGoods(JsonObject shop, Req r) {
        int categoryId = r.integer("categoryId", 0);
        if (find(list(shop, "categories"), "objId", categoryId) == null) throw new Fail("请选择商品分类");
        String name = r.need("name", "请输入商品名称");
        JsonArray spce = new JsonArray();
        for (JsonElement e : needList(r, "spec", "请添加商品规格")) {
            JsonObject sp = e.getAsJsonObject();
            if (empty(s(sp, "specName")) || d(sp, "specPrice") < 0) throw new Fail("请填写正确的规格名称和价格");
            JsonObject o = new JsonObject();
            o.addProperty("name", s(sp, "specName"));
            o.addProperty("price", d(sp, "specPrice"));
            spce.add(o);
        }
        JsonArray imgs = needList(r, "imgs", "请上传商品图片");
        double discount = r.dbl("priceDiscount", 10);
        if (discount <= 0 || discount > 10) throw new Fail("折扣需在0-10之间");
        double pack = r.dbl("pricePack", 0);
        if (pack < 0) throw new Fail("请输入正确的打包费");
        JsonObject g = newOrOld(shop, "goods", r, "商品不存在");
        g.addProperty("categoryId", categoryId);
        g.addProperty("name", name);
        g.addProperty("introduce", r.str("introduce") == null ? "" : r.str("introduce"));
        g.addProperty("pricePack", pack);
        g.addProperty("priceDiscount", discount);
        g.addProperty("activityOneYuan", r.bool("activityOneYuan", false));
        g.add("imgs", imgs);
        g.add("spce", spce);
        r.info = r.has("objId") ? "修改成功" : "添加成功";
        return null;
    }

    /** The item named by objId (an edit), or a new item on the shelf added to the list. */
    private static JsonObject newOrOld(JsonObject shop, String kind, Req r, String missing) {
        if (r.integer("objId", 0) != 0) return item(shop, kind, r, missing);
        JsonObject o = new JsonObject();
        o.addProperty("objId", nextId(list(shop, kind), "objId"));
        o.addProperty("shelf", true);
        list(shop, kind).add(o);
        return o;
    }

    private static JsonElement shelfOrDelete(JsonObject shop, String kind, Req r) {
        JsonObject g = item(shop, kind, r, "商品不存在");
        if (r.bool("isDel", false)) {
            list(shop, kind).remove(g);
            r.info = "删除成功";
        } else {
            g.addProperty("shelf", !b(g, "shelf"));
            r.info = b(g, "shelf") ? "已上架" : "已下架";
        }
        return null;
    }

    // ---------------------------------------------------------------- group-buy goods

    /** Groups: packages, then spike packages (only groups that have goods). */
    private JsonElement groupBuyList(JsonObject shop) {
        JsonArray out = new JsonArray();
        for (boolean spike : new boolean[]{false, true}) {
            JsonArray goods = new JsonArray();
            for (JsonElement e : list(shop, "tgGoods")) {
                JsonObject g = e.getAsJsonObject();
                if (b(g, "spike") != spike) continue;
                JsonObject o = new JsonObject();
                o.addProperty("objId", i(g, "objId"));
                o.addProperty("name", s(g, "name"));
                o.addProperty("price", d(g, "priceDiscount"));
                o.addProperty("shelf", b(g, "shelf"));
                o.add("imgs", g.get("imgs"));
                goods.add(o);
            }
            if (goods.size() == 0) continue;
            JsonObject group = new JsonObject();
            group.addProperty("name", spike ? "秒杀套餐" : "团购套餐");
            group.add("goods", goods);
            out.add(group);
        }
        return out;
    }

    private JsonElement groupBuyDetail(JsonObject g) {
        JsonObject o = g.deepCopy();
        for (String k : new String[]{"spikeBeginTime", "spikeEndTime"}) {
            String t = s(g, k);
            if (t != null && t.length() > 16) o.addProperty(k, t.substring(0, 16));
        }
        return o;
    }

    private JsonElement saveGroupBuy(JsonObject shop, Req r) {
        String name = r.need("name", "请输入商品名称");
        JsonArray goods = new JsonArray();
        double sum = 0;
        for (JsonElement e : needList(r, "goods", "请添加套餐内容")) {
            JsonObject p = e.getAsJsonObject();
            if (empty(s(p, "name")) || i(p, "number") <= 0 || d(p, "price") < 0) throw new Fail("请填写正确的套餐内容");
            JsonObject o = new JsonObject();
            o.addProperty("name", s(p, "name"));
            o.addProperty("price", d(p, "price"));
            o.addProperty("number", i(p, "number"));
            goods.add(o);
            sum += d(p, "price") * i(p, "number");
        }
        double price = r.dbl("priceDiscount", 0);
        if (price <= 0) throw new Fail("请输入团购价");
        int num = r.integer("numTotal", 0);
        if (num <= 0) throw new Fail("请输入库存数量");
        JsonArray useDate = r.arr("useDate");
        if (!anyDay(useDate)) throw new Fail("请选择可用日期");
        boolean spike = r.bool("spike", false);
        String begin = r.str("spikeBeginTime");
        String end = r.str("spikeEndTime");
        if (spike) {
            if (begin == null || !begin.matches(TIME) || end == null || !end.matches(TIME)) throw new Fail("请选择秒杀时间");
            if (end.substring(0, 16).compareTo(begin.substring(0, 16)) <= 0) throw new Fail("秒杀结束时间需晚于开始时间");
        }
        JsonArray imgs = needList(r, "imgs", "请上传商品图片");
        JsonObject g = newOrOld(shop, "tgGoods", r, "商品不存在");
        g.addProperty("name", name);
        g.add("goods", goods);
        JsonArray desc = r.arr("description");
        g.add("description", desc == null ? new JsonArray() : desc);
        g.addProperty("priceTotal", r.dbl("priceTotal", 0) > 0 ? r.dbl("priceTotal", 0) : sum);
        g.addProperty("priceDiscount", price);
        g.addProperty("numTotal", num);
        for (String k : new String[]{"reserve", "retreat", "shelf", "recommend", "activityOneYuan"}) {
            g.addProperty(k, r.bool(k, false));
        }
        g.add("useDate", useDate);
        g.addProperty("spike", spike);
        g.remove("spikeBeginTime");
        g.remove("spikeEndTime");
        if (spike) {
            g.addProperty("spikeBeginTime", begin);
            g.addProperty("spikeEndTime", end);
        }
        g.add("imgs", imgs);
        r.info = r.has("objId") ? "修改成功" : "添加成功";
        return null;
    }

    // ---------------------------------------------------------------- discounts

    private JsonElement discounts(JsonObject shop, Req r) {
        List<JsonObject> all = sorted(list(shop, "discounts"), "objId");
        JsonArray rows = new JsonArray();
        for (int k = all.size() - 1; k >= 0; k--) {
            JsonObject o = all.get(k).deepCopy();
            o.addProperty("title", "满 ¥" + d(o, "priceFull") + "减 ¥" + d(o, "priceDiscount"));
            rows.add(o);
        }
        return page(rows, r);
    }

    private JsonElement saveDiscount(JsonObject shop, Req r) {
        double full = r.dbl("priceFull", 0);
        double cut = r.dbl("priceDiscount", 0);
        if (full <= 0) throw new Fail("请输入满减价格");
        if (cut <= 0) throw new Fail("请输入减免金额");
        if (cut >= full) throw new Fail("减免金额需小于满减金额");
        JsonArray days = r.arr("dateLimit");
        if (!anyDay(days)) throw new Fail("请选择优惠时间");
        int type = r.integer("type", 1101);
        if (type != 1101 && type != 1000) throw new Fail("请选择优惠类型");
        JsonObject o = newOrOld(shop, "discounts", r, "满减优惠不存在");
        o.remove("shelf");
        o.addProperty("priceFull", full);
        o.addProperty("priceDiscount", cut);
        o.add("dateLimit", days);
        o.addProperty("type", type);
        r.info = r.has("objId") ? "修改成功" : "添加成功";
        return null;
    }
}
