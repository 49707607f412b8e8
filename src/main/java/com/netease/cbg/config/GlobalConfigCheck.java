/*
 * Checks config strings by parsing them into a separate instance and returning true when no
 * JSONException was thrown. The static helpers create a new instance per call, but the manual
 * check still sets the global crash path trace flag through loadRootConfig.
 */
package com.netease.cbg.config;

import org.json.JSONException;

public class GlobalConfigCheck extends GlobalConfigBase {
    public static boolean checkManulConfigData(String aData){
        GlobalConfigCheck check = new GlobalConfigCheck();
        return check.checkManaulConfig(aData);
    }

    public static boolean checkAutoConfigData(String aData){
        GlobalConfigCheck check = new GlobalConfigCheck();
        return check.checkAutoConfig(aData);
    }

    /**
     * Only JSONException is turned into false; other runtime exceptions reach the caller.
     */
    public boolean checkManaulConfig(String aData){
        boolean bIsSuc = false;
        try {
            parseManaulConfig(aData);
            bIsSuc = true;
        } catch (JSONException e) {
            bIsSuc = false;
        }
        return bIsSuc;
    }

    public boolean checkAutoConfig(String aData){
        boolean bIsSuc = false;
        try {
            parseAutoConfig(aData);
            bIsSuc = true;
        } catch (JSONException e) {
            bIsSuc = false;
        }
        return bIsSuc;
    }
}
