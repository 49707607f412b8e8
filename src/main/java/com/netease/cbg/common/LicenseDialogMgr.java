/*
 * Shows a license dialog for an Activity, reusing that Activity's dialog while it is still alive.
 * Dialogs sit in a static map under the Activity's toString value, wrapped in WeakReference so the
 * map alone does not keep a dialog alive. showLicenseDialog builds a dialog on demand and
 * registers it with put. Either button dismisses the dialog and removes its entry: the left one
 * also clears the login, and the right one sends the acceptance request through
 * requestLicenseAccept.
 */
package com.netease.cbg.common;

import android.app.Activity;

import com.netease.cbg.dialog.LicenseDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class LicenseDialogMgr {
    /**
     * Keyed by Activity.toString(); an entry stays until one of the dialog buttons removes it,
     * even after its dialog has been garbage collected.
     */
    private static HashMap<String, WeakReference<LicenseDialog>> dialogs = new HashMap<String, WeakReference<LicenseDialog>>();

    public static void put(String key, LicenseDialog dialog) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{key, dialog}, new Class[]{String.class, LicenseDialog.class}, null, thunder, true, 1050)){
            ThunderUtil.dropVoid(new Object[]{key, dialog}, new Class[]{String.class, LicenseDialog.class}, null, thunder, true, 1050);
        }else {
            dialogs.put(key, new WeakReference<LicenseDialog>(dialog));
        }
    }

    public static LicenseDialog get(String key) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{key}, new Class[]{String.class}, null, thunder, true, 1051)){
            return (LicenseDialog) ThunderUtil.drop(new Object[]{key}, new Class[]{String.class}, null, thunder, true, 1051);
        }else {
            // Null both for an unknown key and for a dialog that has already been garbage
            // collected.
            return dialogs.get(key) != null ? dialogs.get(key).get() : null;
        }
    }

    public static void remove(String key) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{key}, new Class[]{String.class}, null, thunder, true, 1052)){
            ThunderUtil.dropVoid(new Object[]{key}, new Class[]{String.class}, null, thunder, true, 1052);
        }else {
            dialogs.remove(key);
        }
    }

    public static void showLicenseDialog(final Activity activity) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 1053)){
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 1053);
        }else {
            // The same Activity instance gives the same key, so repeated calls reuse one dialog
            // instead of stacking new ones.
            LicenseDialog dialog = get(activity.toString());
            if (dialog == null) {
                dialog = new LicenseDialog(activity);
                // The link shown in the dialog comes from the current product's configuration.
                dialog.setLinkUrl(ProductFactory.getCurrent().Config.licenseUrl);
                dialog.setOnDialogItemClick(new LicenseDialog.OnDialogItemClickListener() {
                    @Override
                    public void onLeftBtnClick(LicenseDialog d) {
                        if(thunder != null && ThunderUtil.canDrop(new Object[]{d}, new Class[]{LicenseDialog.class}, this, thunder, false, 1048)){
                            ThunderUtil.dropVoid(new Object[]{d}, new Class[]{LicenseDialog.class}, this, thunder, false, 1048);
                        }else {
                            // Declining logs the user out through LoginInformation.clearLogin
                            // before the dialog closes.
                            LoginInformation.getInstance().clearLogin();
                            d.dismiss();
                            remove(activity.toString());
                        }
                    }

                    @Override
                    public void onRightBtnClick(LicenseDialog d) {
                        if(thunder != null && ThunderUtil.canDrop(new Object[]{d}, new Class[]{LicenseDialog.class}, this, thunder, false, 1049)){
                            ThunderUtil.dropVoid(new Object[]{d}, new Class[]{LicenseDialog.class}, this, thunder, false, 1049);
                        }else {
                            // The request is only started here; the dialog closes without waiting
                            // for the server's answer.
                            requestLicenseAccept(activity);
                            d.dismiss();
                            remove(activity.toString());
                        }
                    }
                    public static Thunder thunder;
                });
                put(activity.toString(), dialog);
            }
            // A reused dialog that is already on screen is not shown a second time.
            if (!dialog.isShowing())
                dialog.show();
        }
    }


    private static void requestLicenseAccept(final Activity activity) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 1054)){
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 1054);
        }else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product", ProductFactory.getCurrent().getIdentifier());
            // The success handler is empty, so nothing changes locally when the server accepts.
            CbgAsyncHttpResponseHandler httpHandler = new CbgAsyncHttpResponseHandler(activity) {
                @Override
                public void onSuccess(JSONObject result) {
                }
                public static Thunder thunder;
            };
            // Progress text shown while the request runs, with the window behind dimmed by 0.6.
            httpHandler.setDialog("请求中，请稍候...", false);
            httpHandler.setDialogDim(0.6f);
            // Sends the current product identifier as the product parameter of the accept_license
            // call.
            ProductFactory.getCurrent().Http.get("login.py?act=accept_license", params, httpHandler);
        }
    }
    public static Thunder thunder;

}
