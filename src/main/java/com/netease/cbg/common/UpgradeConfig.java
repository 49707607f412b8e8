package com.netease.cbg.common;

import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbgbase.upgrade.IUpgradeConfig;
import com.netease.cbgbase.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The upgrade check URL of the app: the root config's check_android_update_url with the common
 * request params and the app's channel, the same URL NewVersionCheckerHelper gives the checker.
 */
public class UpgradeConfig implements IUpgradeConfig {
    @Override
    public String getCheckUrl() {
        Map<String, String> params = new HashMap<String, String>(CbgHttpRequest.COMM_URL_PARAMS);
        params.put("channel", "ANDNETEASE");
        String url = GlobalConfig.getInstance().mRootConfig.getCheckAndroidUpdateUrl();
        return StringUtil.appendUrlParams(url, params);
    }
}
