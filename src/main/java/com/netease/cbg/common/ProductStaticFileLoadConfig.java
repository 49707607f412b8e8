/*
 * A static-file load config for one product. It forces updates, always reports that it can update,
 * and adds the named product's files to the update list built by the base class. setProduct must
 * be called before parsing or merging, because productName is used as a key inside the "products"
 * object of the MD5 config. mergeNewMd5File adds an empty entry for the product when it is
 * missing, and only then runs the base merge.
 */
package com.netease.cbg.common;

import android.content.Context;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.staticfiles.DownloadStaticInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductStaticFileLoadConfig extends CbgStaticFileLoadConfig {
    public static Thunder thunder;

    private String productName;

    public ProductStaticFileLoadConfig(Context context) {
        super(context);
        // Force-update is switched on for every instance.
        setForceUpdate(true);
    }

    @Override
    public boolean canUpdate() {
        return true;
    }

    @Override
    protected void parseProducts(List<DownloadStaticInfo> needUpdateFiles, JSONObject oldMd5Config, JSONObject newMd5Config) throws JSONException {
        if (thunder != null) {
            Class[] cs = {List.class, JSONObject.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{needUpdateFiles, oldMd5Config, newMd5Config}, cs, this, thunder, false, 1104)) {
                ThunderUtil.dropVoid(new Object[]{needUpdateFiles, oldMd5Config, newMd5Config}, cs, this, thunder, false, 1104);
                return;
            }
        }
        // The base class parses first, and this product's files are added after its results.
        super.parseProducts(needUpdateFiles, oldMd5Config, newMd5Config);
        // getJSONObject throws JSONException when "products" or the product's key is missing, and
        // the exception goes to the caller.
        JSONObject products = newMd5Config.getJSONObject("products");
        // Passes an empty JSONObject as the second argument to parseUpdateList.
        List<DownloadStaticInfo> info = parseUpdateList(products.getJSONObject(productName), new JSONObject());
        if (info != null) {
            // A null result adds nothing to the list.
            needUpdateFiles.addAll(info);
        }
    }

    @Override
    public void mergeNewMd5File(JSONObject newMd5Config, JSONObject oldMd5Config) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONObject.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{newMd5Config, oldMd5Config}, cs, this, thunder, false, 1105)) {
                ThunderUtil.dropVoid(new Object[]{newMd5Config, oldMd5Config}, cs, this, thunder, false, 1105);
                return;
            }
        }
        JSONObject products = newMd5Config.getJSONObject("products");
        // Makes sure the product key exists, as an empty object if needed, before the base merge
        // reads the new config.
        if (!products.has(productName)) {
            products.put(productName, new JSONObject());
        }
        super.mergeNewMd5File(newMd5Config, oldMd5Config);
    }

    public void setProduct(String productName) {
        this.productName = productName;
    }
}
