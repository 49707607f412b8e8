package com.netease.cbg.stubserver;

/** The stand-in server's endpoints for orders, payment, wallet and cards. */
final class TradeApi {
    private TradeApi() {
    }

    static void register(CbgStubServer server) {
    }
}
