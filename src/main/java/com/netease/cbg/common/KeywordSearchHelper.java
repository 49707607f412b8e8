/*
 * Abstract base for keyword search helpers built on a ProductFactory. Subclasses must implement
 * search(key), while setActivity and setOnSearchCallback store the activity and the
 * OnSearchCallback in protected fields for them. load, getKeyByWord and release are defaults: load
 * and release do nothing, and getKeyByWord returns null.
 */
package com.netease.cbg.common;

import android.app.Activity;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.models.EquipSearchKey;

import java.util.List;

public abstract  class KeywordSearchHelper {
    public static Thunder thunder;
    protected ProductFactory mProductFactory;
    protected OnSearchCallback mOnSearchCallback;
    protected boolean mIsSearching;
    protected Activity mActivity;

    public KeywordSearchHelper(ProductFactory mProductFactory){
        this.mProductFactory = mProductFactory;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void load(){}

    public abstract void search(String key);

    public EquipSearchKey getKeyByWord(String key){
        return null;
    }

    public void setOnSearchCallback(OnSearchCallback callback){
        this.mOnSearchCallback = callback;
    }

    public void release(){
    }

    public interface OnSearchCallback{
        void onSearchBack(List<EquipSearchKey> result);
    }
}
