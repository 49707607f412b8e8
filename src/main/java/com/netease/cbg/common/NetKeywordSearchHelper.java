/*
 * Fetches keyword suggestions from the server for the search text and passes them to the search
 * callback inherited from KeywordSearchHelper. search sends one request at a time: the isSearching
 * flag is set when a request starts and cleared in onFinish, and calls arriving in between are
 * ignored rather than queued. Each returned hotword becomes an EquipSearchKey through
 * getKeyByWord.
 */
package com.netease.cbg.common;

import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.EquipSearchKey;
import com.netease.cbg.network.SlientCbgAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetKeywordSearchHelper extends KeywordSearchHelper{
    /**
     * True while a hotword request is in flight; set by search and cleared by the response
     * handler's onFinish.
     */
    private boolean isSearching;

    public NetKeywordSearchHelper(ProductFactory productFactory) {
        super(productFactory);
    }
    @Override
    public void search(String text) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{text}, new Class[]{String.class}, this, thunder, false, 1069)){
            ThunderUtil.dropVoid(new Object[]{text}, new Class[]{String.class}, this, thunder, false, 1069);
        }else {
            // Empty or null text, and any call made while a request is still running, returns
            // without doing anything, so only the first of several quickly typed texts is sent.
            if (!TextUtils.isEmpty(text) && !isSearching) {
                isSearching = true;
                Map<String, String> params = new HashMap<String, String>();
                params.put("keyword", text);
                mProductFactory.Http.get("query.py?act=get_hotwords", params, new SlientCbgAsyncHttpResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if(thunder != null && ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 1067)){
                            ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 1067);
                        }else {
                            try {
                                // A response without a hotwords array still reaches the callback,
                                // with an empty list.
                                JSONArray hotwords = result.optJSONArray("hotwords");
                                List<EquipSearchKey> keys = new ArrayList<EquipSearchKey>();
                                if (hotwords != null) {
                                    for (int i = 0; i < hotwords.length(); i++) {
                                        keys.add(getKeyByWord(hotwords.getString(i)));
                                    }
                                }
                                // If reading any element throws, the exception is caught below and
                                // the callback is not called for this response.
                                if (mOnSearchCallback != null) {
                                    mOnSearchCallback.onSearchBack(keys);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1068)){
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1068);
                        }else {
                            // Clearing the flag here lets the next search go out once this request
                            // has ended.
                            super.onFinish();
                            isSearching = false;
                        }
                    }
                    public static Thunder thunder;
                });
            }
        }
    }


    @Override
    public EquipSearchKey getKeyByWord(String text) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{text}, new Class[]{String.class}, this, thunder, false, 1070)){
            return (EquipSearchKey) ThunderUtil.drop(new Object[]{text}, new Class[]{String.class}, this, thunder, false, 1070);
        }else {
            // Only name is set; the key's other fields keep their defaults.
            EquipSearchKey key = new EquipSearchKey();
            key.name = text;
            return key;
        }
    }
    public static Thunder thunder;

}
