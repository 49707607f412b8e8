package com.netease.cbg.stubserver;

/** The stand-in server's endpoints for hot-fix patch information and download. */
final class PatchApi {
    private PatchApi() {
    }

    static void register(CbgStubServer server) {
    }
}
