package com.netease.cbg.stubserver;

/** The stand-in server's endpoints for my items, sale, consignment and role registration. */
final class SaleApi {
    private SaleApi() {
    }

    static void register(CbgStubServer server) {
    }
}
