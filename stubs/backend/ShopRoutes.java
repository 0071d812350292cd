/*
 * Stands in for the shop side of the app's backend server: the paths a settled shop calls
 * (shop, orders, tickets, messages, goods, discounts, wallet). Part of backend.BackendServer.
 */
package backend;

import com.google.gson.JsonElement;

final class ShopRoutes {

    private final BackendServer server;

    ShopRoutes(BackendServer server) {
        this.server = server;
    }

    JsonElement route(BackendServer.Req r) {
        throw new BackendServer.Fail("1404", "接口不存在：" + r.path);
    }
}
