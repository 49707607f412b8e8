package com.netease.cbg.stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The stand-in server's endpoints for hot-fix patch information and download: it hands out the
 * kylin.fix patch that the build packs (target/fix-patch.jar) as version 1, with its md5, under its
 * own address. State: "patch.discard" (answer patch_discard), "patch.md5" (an md5 to announce
 * instead of the jar's), "patch.gray" (the patch id last reported applied).
 */
final class PatchApi {
    static final int PATCH_VERSION = 1;

    private PatchApi() {
    }

    static void register(CbgStubServer server) {
        server.on("android_patch_info", params -> {
            JsonObject reply = CbgStubServer.ok();
            if (Boolean.TRUE.equals(server.state.get("patch.discard"))) {
                reply.addProperty("patch_discard", true);
                return reply;
            }
            File jar = new File("target/fix-patch.jar");
            if (!jar.isFile()) {
                reply.addProperty("patch_version", 0);
                return reply;
            }
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(jar.toPath());
            } catch (IOException e) {
                return CbgStubServer.error(e.toString());
            }
            server.files.put("fix.jar", bytes);
            reply.addProperty("patch_version", PATCH_VERSION);
            reply.addProperty("patch_id", PATCH_VERSION);
            Object md5 = server.state.get("patch.md5");
            reply.addProperty("md5", md5 != null ? md5.toString() : md5(bytes));
            reply.addProperty("url", server.url() + "/files/fix.jar");
            return reply;
        });
        server.on("android_update_patch_gray", params -> {
            server.state.put("patch.gray", params.get("patch_id"));
            return CbgStubServer.ok();
        });
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
