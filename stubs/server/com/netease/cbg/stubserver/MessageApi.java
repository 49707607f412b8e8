package com.netease.cbg.stubserver;

/** The stand-in server's endpoints for messages, push switch, feedback, upgrade and phone binding. */
final class MessageApi {
    private MessageApi() {
    }

    static void register(CbgStubServer server) {
    }
}
