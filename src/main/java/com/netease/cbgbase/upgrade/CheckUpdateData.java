/*
 * Parses an update-check JSON response into a plain record of version fields. It returns null when
 * no new version is offered or when parsing fails.
 */
package com.netease.cbgbase.upgrade;

import org.json.JSONObject;

public class CheckUpdateData {
    public boolean has_new_version;
    public int new_version_code;
    public String new_version_name;
    public String new_version_portal; // 新版本安装包地址
    public String new_version_desc; // 新版本信息，显示在更新菜单项说明和更新时对话框
    public int min_version_code; // 最小支持的版本号，小于该版本号的必须强制更新

    public static CheckUpdateData parse(String response) {
        try {
            JSONObject object = new JSONObject(response);

            CheckUpdateData result = new CheckUpdateData();

            if (object.has("has_new_version")) {
                result.has_new_version = object.getBoolean("has_new_version");
            } else {
                //接口兼容，对于没有has_new_version字段的版本，认为必更新
                result.has_new_version = true;
            }

            // When an update is flagged, all four version fields are required. getInt or getString
            // throws on a missing key, the catch prints it, and null is returned. Only
            // min_version_code falls back to 0.
            if (result.has_new_version) {
                result.new_version_code = object.getInt("new_version_code");
                result.new_version_name = object.getString("new_version_name");
                result.new_version_portal = object.getString("new_version_portal");
                result.new_version_desc = object.getString("new_version_desc");
                result.min_version_code = object.optInt("min_version_code", 0);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
