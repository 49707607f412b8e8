package com.netease.cbg.common;

import com.netease.cbg.config.AutoConfig;
import com.netease.cbgbase.staticfiles.StaticFileManager;

/**
 * Where the global configs are kept on the device.
 */
public class GlobalConfigManager {

    /**
     * The file AutoConfig reads, so a downloaded auto config saved there is what a reload shows.
     */
    public static String getSavedAutoConfigPath() {
        return StaticFileManager.getInstance().getStaticFile(AutoConfig.get().getFileName()).getPath();
    }
}
