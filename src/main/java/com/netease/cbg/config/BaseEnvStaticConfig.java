/*
 * A static config whose data a second file can overlay. Before the base setData stores the parsed
 * JSON, setData copies each top-level key from the override file onto it. The override text comes
 * from the StaticFileManager entry for that name. The Thunder hook can take over either method.
 */
package com.netease.cbg.config;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.staticfiles.BaseStaticConfig;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.FileUtil;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public class BaseEnvStaticConfig extends BaseStaticConfig {
    public static Thunder thunder;

    /**
     * Null when built through the constructor that takes a file name and assert flag.
     */
    private String overrideFileName;

    public BaseEnvStaticConfig(String fileName, String overrideFileName) {
        super(fileName);
        this.overrideFileName = overrideFileName;
    }

    public BaseEnvStaticConfig(String fileName, boolean assertFile) {
        super(fileName, assertFile);
    }

    @Override
    public void setData(JSONObject json) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{json}, clsArr, this, thunder, false, 1388)) {
                ThunderUtil.dropVoid(new Object[]{json}, clsArr, this, thunder, false, 1388);
                return;
            }
        }
        if (json != null) {
            try {
                // The overlay is shallow: an override key replaces the whole value, so base
                // {"a":1,"b":{"x":1}} with override {"b":{"y":2}} gives {"a":1,"b":{"y":2}}. A
                // failure reading or parsing the override is printed, and the base data passes on
                // unchanged.
                JSONObject current = new JSONObject(readConfigFile(overrideFileName));
                Iterator<String> it = current.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = current.get(key);
                    json.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setData(json);
    }

    public String readConfigFile(String fileName) throws IOException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{fileName}, clsArr, this, thunder, false, 1389)) {
                return (String) ThunderUtil.drop(new Object[]{fileName}, clsArr, this, thunder, false, 1389);
            }
        }
        return FileUtil.readFileString(StaticFileManager.getInstance().getStaticFile(fileName));
    }
}
