package com.netease.cbg.stubserver;

/** The stand-in server's endpoints for item detail, bargain, favourites, appointed items. */
final class ItemApi {
    private ItemApi() {
    }

    static void register(CbgStubServer server) {
    }
}
