/*
 * Auto-trace action whose typed fields (action, page, refer, subPage) are copied into the
 * inherited mParams map on every set, so the getters and the sent params stay in step. A separate
 * extras map is flattened into one "extra" param each time it changes.
 */
package com.netease.cbg.autotracker.entity;

import com.netease.cbg.tracker.action.Action;

import java.util.HashMap;
import java.util.Map;

public class AutoTraceAction extends Action {

    protected final Map<String, String> mExtras = new HashMap<>();

    private String action;
    private String refer;
    private String page;
    private String subPage;

    public AutoTraceAction(String type) {
        setAction(type);
        setLog("app_auto_trace");
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        mParams.put("action", action);
        this.action = action;
    }

    public void setPage(String page) {
        mParams.put("page", page);
        this.page = page;
    }

    public String getPage() {
        return page;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        mParams.put("refer", refer);
        this.refer = refer;
    }

    public String getSubPage() {
        return subPage;
    }

    public void setSubPage(String subPage) {
        mParams.put("subPage", subPage);
        this.subPage = subPage;
    }

    /**
     * The extras are serialized with HashMap.toString, for example {a=1, b=2}. An empty map
     * removes the param instead of sending {}.
     */
    public void updateExtras() {
        if (mExtras.isEmpty()) {
            removeParam("extra");
        } else {
            addParam("extra", mExtras + "");
        }
    }

    public void addExtras(String key, String value) {
        mExtras.put(key, value);
        updateExtras();
    }

    public void clearAllExtras() {
        mExtras.clear();
        updateExtras();
    }

    public void addAllExtras(Map<String, String> extras) {
        // A null map leaves the current extras intact, while a non-null one replaces them
        // entirely.
        if (extras != null) {
            mExtras.clear();
            mExtras.putAll(extras);
        }
        updateExtras();
    }
}
