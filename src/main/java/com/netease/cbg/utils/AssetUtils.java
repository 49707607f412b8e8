package com.netease.cbg.utils;

import android.content.Context;

import com.netease.ps.widget.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads text files bundled in the app's assets.
 */
public class AssetUtils {
    /**
     * The whole asset at this path as UTF-8 text. A missing or unreadable asset throws a
     * FileNotFoundException.
     */
    public static String readAssetText(Context context, String path) throws IOException {
        byte[] content = Utils.getFileContentFromAsset(context, path);
        if (content == null) {
            throw new FileNotFoundException(path);
        }
        return new String(content, StandardCharsets.UTF_8);
    }
}
