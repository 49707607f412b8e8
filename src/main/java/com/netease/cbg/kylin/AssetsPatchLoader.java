/*
 * Copies a jar bundled in the app's assets to a patch path on a pool thread and hands it to Kylin.
 * If a file already exists at that path and its content matches the asset, the copy is skipped;
 * otherwise the asset is copied over it. Either way, a usable file registers a Patch naming the
 * entrance class and starts Kylin.fly. Copy failures and exceptions are reported to TrackerHelper.
 */
package com.netease.cbg.kylin;

import android.content.Context;

import com.netease.cbg.common.TrackerHelper;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AssetsPatchLoader {

    private static final String INTERNAL_PATCH_ENTRANCE = "com.netease.cbg.kylin.internal.InternalPatchEntrance";
    private static final String INTERNAL_PATCH_FILE = "internal.jar";
    private static final String FIX_PATCH_FILE = "fix.jar";


    /**
     * Runs on the task pool so that the asset read and file copy stay off the caller's thread; it
     * loads the internal jar with the internal entrance class.
     */
    public void loadAssetsPatch(final Context context) {
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                loadAssetsPatchInternal(context, INTERNAL_PATCH_FILE, INTERNAL_PATCH_ENTRANCE);
            }
        });
    }

    private void loadAssetsPatchInternal(Context context, String patchFileName, String handlerClass) {
        try {
            InputStream inputStream = context.getAssets().open(patchFileName);
            String patchDir = PatchUtil.createPatchFile(context, patchFileName);

            File patchFile = new File(patchDir);
            if (patchFile.exists()) {
                if (FileUtil.checkSameFile(inputStream, new FileInputStream(patchFile))) {
                    addPatch(patchDir, handlerClass);
                    return;
                } else {
                    // The asset is reopened so that the copy gets a fresh stream rather than the
                    // one already passed to the comparison.
                    inputStream = context.getAssets().open(patchFileName);
                }
            }
            if (FileUtil.copy(inputStream, patchFile)) {
                addPatch(patchDir, handlerClass);
            } else {
                TrackerHelper.get().traceAppError("patch_apply_rate", "copy assets fail");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogHelper.d("kylin", "patch not exist:" + patchFileName);
        } catch (Exception e) {
            e.printStackTrace();
            TrackerHelper.get().traceAppError("patch_apply_rate", "copy assets fail with exception");
            TrackerHelper.get().traceException(e);
        }
    }

    /**
     * Each call appends to Kylin's patch list and then calls fly, which applies patches not yet
     * flagged as applied; Kylin.init must have set a log callback beforehand, or fly throws.
     */
    private void addPatch(String patchDir, String handlerClass) {
        Patch patch = new Patch();
        patch.setPath(patchDir);
        patch.setPatchEntranceClassName(handlerClass);
        Kylin.get().addPatch(patch);
        Kylin.get().fly();
    }

}
