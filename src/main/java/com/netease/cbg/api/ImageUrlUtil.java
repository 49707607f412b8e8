package com.netease.cbg.api;

import com.netease.cbg.common.ProductFactory;

/**
 * Full URL of an image the server names: a full URL stays as it is, a path is taken under the
 * current product's resource root (res_root). For resRoot "https://res.example" and
 * "/images/a.png" the result is "https://res.example/images/a.png".
 */
public class ImageUrlUtil {
    public static String getImageUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String root = ProductFactory.getCurrent().Config.resRoot;
        if (root.endsWith("/") && path.startsWith("/")) {
            return root + path.substring(1);
        } else if (!root.endsWith("/") && !path.startsWith("/")) {
            return root + "/" + path;
        }
        return root + path;
    }
}
