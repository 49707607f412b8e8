/*
 * Builds patch file paths under the app's private files directory.
 */
package com.netease.cbg.kylin;

import android.content.Context;

import java.io.File;

public class PatchUtil {

    private static final String PATCH_DIR = "kylin";

    private PatchUtil() {
    }

    /**
     * 确保 filesDir/kylin/ 目录存在，返回 filesDir/kylin/fileName 的绝对路径；不创建文件本身，
     * 调用方用 exists() 判断补丁是否已存在
     */
    public static String createPatchFile(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), PATCH_DIR);
        // A failed mkdirs is only logged and the path is still returned, for example
        // filesDir/kylin/patch.jar.
        if (!dir.exists() && !dir.mkdirs()) {
            KylinLog.e("create patch dir fail:" + dir.getAbsolutePath());
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
