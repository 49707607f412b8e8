package com.netease.cbg.stubserver;

/** The stand-in server's endpoints for sign-in, session, licence, captcha and user data. */
final class UserApi {
    private UserApi() {
    }

    static void register(CbgStubServer server) {
    }
}
