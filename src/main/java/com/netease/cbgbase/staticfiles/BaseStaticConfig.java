/*
 * Loads one static JSON file, either as an object through setData or as an array into mArrayData,
 * and reloads it whenever StaticFileManager reports that new files were applied. The constructor
 * registers the instance as an init listener on a pool thread, and release removes it. The shared
 * listenerLock and the released flag stop a late registration from happening after release. init
 * runs loadConfig at most once, until reload clears hasInited.
 */
package com.netease.cbgbase.staticfiles;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.common.JsonConfig;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseStaticConfig extends JsonConfig implements StaticFileManager.OnStaticFileInitListener {

    private String fileName;
    private final Object listenerLock = new Object();
    private boolean released;
    protected boolean isArray;
    protected boolean isValid;
    protected boolean hasInited;

    protected JSONArray mArrayData;

    public BaseStaticConfig(String fileName) {
        this(fileName, false);
    }

    public BaseStaticConfig(String fileName, boolean isArray) {
        this.fileName = fileName;
        this.isArray = isArray;
        // Constructing before the copier has recorded a copy for this build throws in debug
        // builds. Otherwise it only logs, so the object is still created.
        if (!StaticFileManager.getInstance().checkInitialized()) {
            String logMsg = "static file not initialized , please not init config at this moment :" +fileName;
            if (CbgBase.isDebug()) {
                throw new IllegalArgumentException(logMsg);
            }else {
                LogHelper.e(logMsg);
            }
        }
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerLock) {
                    if (!released) {
                        StaticFileManager.getInstance().addStaticFileInitListener(BaseStaticConfig.this);
                    }
                }
            }
        });
    }

    public synchronized void init() {
        if (hasInited) {
            return;
        }
        // Set before loading, so a failed load is not retried by later init calls; isValid stays
        // false unless loadConfig returns without throwing.
        hasInited = true;
        isValid = false;
        try {
            loadConfig();
            isValid = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reload() {
        // Clearing the flag lets the synchronized init run loadConfig again, which refreshes the
        // data in place.
        hasInited = false;
        init();
    }

    protected void loadConfig() throws IOException, JSONException {
        File staticFile = StaticFileManager.getInstance().getStaticFile(fileName);
        if (isArray) {
            mArrayData = new JSONArray(FileUtil.readFileString(staticFile));
        }else {
            setData(new JSONObject(FileUtil.readFileString(staticFile)));
        }
    }

    public void release() {
        synchronized (listenerLock) {
            released = true;
            StaticFileManager.getInstance().removeStaticFileInitListener(this);
        }
    }

    @Override
    public void onStaticFileInit() {
        reload();
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isValid() {
        return isValid;
    }
}
