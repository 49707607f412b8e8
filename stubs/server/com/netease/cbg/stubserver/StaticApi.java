package com.netease.cbg.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The stand-in server's static-file update area, under the root the start puts into
 * file_update_root_url_android: ROOT/android/PRODUCT-VERSION/file_md5s.json, the md5 index of the
 * files it publishes ({"global": {path: md5}, "products": {id: {path: md5}}}, a product being a top
 * folder with config/config.json), and ROOT/android/PRODUCT-VERSION/updatable/PATH, each file. It
 * publishes the app's own static files (src/main/static/updatable); once "static.published"
 * is set, a newer tx2/config/config.json with one more hot search word.
 */
final class StaticApi {
    static final String PUBLISHED_KEY = "static.published";
    static final String NEW_HOT_WORD = "碧落长弓";
    private static final Path APP_FILES = Paths.get("src/main/static/updatable");

    private StaticApi() {
    }

    /** The file at a path under the update root ("android/tx2-2.2.1/file_md5s.json", ...), or null. */
    static byte[] file(CbgStubServer server, String path) throws IOException {
        String[] parts = path.split("/", 4);
        if (parts.length == 3 && "file_md5s.json".equals(parts[2])) {
            return index(published(server));
        }
        return parts.length == 4 && "updatable".equals(parts[2]) ? published(server).get(parts[3]) : null;
    }

    /** The files published now, by path under updatable/. */
    private static Map<String, byte[]> published(CbgStubServer server) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(APP_FILES)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                files.put(APP_FILES.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
        synchronized (server.state) {
            if (server.state.containsKey(PUBLISHED_KEY)) {
                String name = "tx2/config/config.json";
                JsonObject config = JsonParser.parseString(new String(files.get(name), StandardCharsets.UTF_8)).getAsJsonObject();
                config.getAsJsonArray("hot_search_words").add(NEW_HOT_WORD);
                files.put(name, config.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    private static byte[] index(Map<String, byte[]> files) {
        JsonObject global = new JsonObject();
        JsonObject products = new JsonObject();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String top = file.getKey().split("/")[0];
            if (files.containsKey(top + "/config/config.json") && !products.has(top)) {
                products.add(top, new JsonObject());
            }
            (products.has(top) ? products.getAsJsonObject(top) : global).addProperty(file.getKey(), PatchApi.md5(file.getValue()));
        }
        JsonObject index = new JsonObject();
        index.add("global", global);
        index.add("products", products);
        return index.toString().getBytes(StandardCharsets.UTF_8);
    }
}
