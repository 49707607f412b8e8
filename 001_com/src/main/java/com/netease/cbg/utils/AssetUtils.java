package com.netease.cbg.utils;

import android.content.Context;

import com.netease.ps.widget.Utils;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/**
 * Reads text files bundled in the app's assets.
 */
public class AssetUtils {
    /**
     * The whole asset at this path as UTF-8 text. A missing or unreadable asset throws a
     * FileNotFoundException (an IOException) although none is declared, so callers that declare
     * only JSONException can call it too; callers catch IOException where they need to.
     */
    public static String readAssetText(Context context, String path) {
        byte[] content = Utils.getFileContentFromAsset(context, path);
        if (content == null) {
            AssetUtils.<RuntimeException>throwUndeclared(new FileNotFoundException(path));
        }
        return new String(content, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void throwUndeclared(Throwable e) throws E {
        throw (E) e;
    }
}
