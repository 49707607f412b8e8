/*
 * Renders the equipment description in a CustomWebView. setEquipDetail lets the base class take in
 * the detail JSON, then createDescWebView packs the description and a few detail fields into a
 * setup(...) JavaScript call. It attaches web hooks and loads the product's static equip_desc.html
 * page. The view is made visible only when that build succeeds.
 */
package com.netease.cbg.viewholder;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.web.EquipDetailWebHook;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.web.CustomWebView;
import com.netease.cbgbase.web.WebHookDispatcher;
import com.netease.cbgbase.web.hook.JsLoadedWebHook;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalEquipDetailHelper extends BaseEquipDetailHelper {
    public static Thunder thunder;

    public NormalEquipDetailHelper(View rootView, String identifier) {
        super(rootView,identifier);
    }

    @Override
    public void setEquipDetail(JSONObject equipDetail) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equipDetail}, paramClasses, this, thunder, false, 2121)) {
                ThunderUtil.dropVoid(new Object[]{equipDetail}, paramClasses, this, thunder, false, 2121);
                return;
            }
        }
        super.setEquipDetail(equipDetail);
        final WebView webView = createDescWebView(equipDetail);
        // null when the description could not be built
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter hides any base field of the same name, so every read below uses the argument
     * passed from setEquipDetail.
     */
    private WebView createDescWebView(JSONObject mDetailEquipInfo) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{mDetailEquipInfo}, paramClasses, this, thunder, false, 2122)) {
                return (WebView) ThunderUtil.drop(new Object[]{mDetailEquipInfo}, paramClasses, this, thunder, false, 2122);
            }
        }
        JSONObject desc_json = new JSONObject();
        try {
            desc_json.put("desc", mEquipDesc);
            if (mStorageType == 2) {
                desc_json.put("name", "pet");
            } else {
                desc_json.put("name", mDetailEquipInfo.optString("format_equip_name"));
            }
            // Unlike the opt calls, get throws when equip_type_desc is missing. That lands in the
            // catch, which shows a toast and returns null, so the view stays hidden.
            desc_json.put("type_desc", mDetailEquipInfo.get("equip_type_desc"));
            desc_json.put("storage_type", mDetailEquipInfo.optInt("storage_type"));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, "系统繁忙，请稍后再试");
            return null;
        }
        // The JSON text becomes the argument of setup, so an object {"desc":...} turns into
        // javascript:setup({"desc":...});.
        final String jsCode = String.format("javascript:setup(%s);", desc_json.toString());
        CustomWebView descWebView = (CustomWebView) findViewById(R.id.equip_desc_webview);
        // A new dispatcher is built on every call. EquipDetailWebHook needs mContext to be an
        // Activity, or the cast throws.
        WebHookDispatcher webHookDispatcher = new WebHookDispatcher();
        webHookDispatcher.addWebHook(new EquipDetailWebHook((Activity) mContext, ProductFactory.getCurrent().getIdentifier()));
        // The anonymous getter hands the prepared setup call to JsLoadedWebHook.
        webHookDispatcher.addWebHook(new JsLoadedWebHook(new JsLoadedWebHook
                .LoadedJavascriptGetter() {

            public static Thunder thunder;

            @Override
            public String getLoadedJS() {
                return jsCode;
            }
        }));
        descWebView.setWebHookDispatcher(webHookDispatcher);
        // The page path depends on the product: for identifier g it is g/www/equip_desc.html.
        // StaticFileManager resolves that path to a file, and the file's URI is loaded.
        String desc_address = String.format("%s/www/equip_desc.html", mGameIdentifier);
        // Sets an opaque white background, written in ARGB.
        descWebView.setBackgroundColor(0xFFFFFFFF);
        String desc_uri = StaticFileManager.getInstance().getStaticFile
                (desc_address).toURI().toString();
        descWebView.loadUrl(desc_uri);

        return descWebView;
    }
}
