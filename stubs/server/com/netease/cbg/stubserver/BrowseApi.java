package com.netease.cbg.stubserver;

/** The stand-in server's endpoints for listings, filters, search and servers. */
final class BrowseApi {
    private BrowseApi() {
    }

    static void register(CbgStubServer server) {
    }
}
