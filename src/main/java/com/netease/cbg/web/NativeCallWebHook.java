/*
 * Routes web-page calls by method name to native handlers for the sale flow. The constructor
 * registers two NativeCall objects. loadMethod parses the JSON payload, hands it to the first call
 * whose name matches, and defers to SimpleWebHook for any other name. Both handlers act only when
 * the hook's context is a WebActivity: they read the Role that activity holds under
 * key_extra_params, start the next sale screen and finish the web page. Every method is gated by
 * its own static thunder field, and ThunderUtil handles a call when canDrop accepts it.
 */
package com.netease.cbg.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.cbg.R;
import com.netease.cbg.activities.ChooseRegisterRoleActivity;
import com.netease.cbg.activities.ConsignmentSaleActivity;
import com.netease.cbg.activities.RegisterRoleConfirmActivity;
import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Role;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.web.hook.SimpleWebHook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCallWebHook extends SimpleWebHook {
    public static Thunder thunder;
    /**
     * Searched in insertion order by loadMethod, and the first match wins, so a name registered
     * twice would only reach its first handler.
     */
    private List<NativeCall> nativeCalls = new ArrayList<NativeCall>();

    private final NativeCall showSaleProcessCall = new NativeCall("showSaleProcess") {
        public static Thunder thunder;

        @Override
        public boolean handleMethod(JSONObject data) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{data}, new Class[]{JSONObject.class}, this, thunder, false, 2157)) {
                return (Boolean) ThunderUtil.drop(new Object[]{data}, new Class[]{JSONObject.class}, this, thunder,
                        false, 2157);
            }

            // not_remind 1 turns off the stored showSaleProcess setting before any navigation.
            // Other values leave it unchanged.
            if (data.optInt("not_remind") == 1) {
                ProductFactory.getCurrent().mProductSetting.mString_ShowSaleProcess.setValue(false);
            }
            if (getContext() instanceof WebActivity) {
                WebActivity activity = (WebActivity) getContext();
                if (activity == null) {
                    return true;
                }
                // With a Role parcel in the activity's extras, the user goes straight to
                // confirming that role. Without one, the user goes to choosing a role. Either way
                // the web page is finished afterwards.
                if (activity.mExtras != null && activity.mExtras.getParcelable("key_extra_params") != null) {
                    Role role = (Role) activity.mExtras.getParcelable("key_extra_params");
                    getContext().startActivity(new Intent(getContext(), RegisterRoleConfirmActivity.class).putExtra
                            ("key_role", role));
                } else {
                    getContext().startActivity(new Intent(getContext(), ChooseRegisterRoleActivity.class));
                }
                activity.finish();
            }
            return true;
        }
    };

    private final NativeCall checkOnSaleLicenseCall = new NativeCall("checkOnSaleLicense") {
        public static Thunder thunder;

        @Override
        public boolean handleMethod(JSONObject data) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{data}, new Class[]{JSONObject.class}, this, thunder, false, 2159)) {
                return (Boolean) ThunderUtil.drop(new Object[]{data}, new Class[]{JSONObject.class}, this, thunder,
                        false, 2159);
            }

            //消息从web过来
            if (getContext() instanceof WebActivity) {
                WebActivity activity = (WebActivity) getContext();
                if (activity == null || activity.isFinishing()) {
                    return true;
                }
                // Only accept 1 opens the consignment page. Any other value just finishes the web
                // page.
                if (data.optInt("accept") == 1) {
                    // With security enabled, the method returns before finish, so the web page
                    // stays open while the confirm dialog shows. The dialog's click listener opens
                    // the page and finishes the activity later.
                    if (ProductFactory.getCurrent().Config.securityEnable) {
                        showSecurityConfirm(activity);
                        return true;
                    } else {
                        openConsignmentPage(activity);
                    }
                }
                activity.finish();
            }
            return true;
        }

        final void openConsignmentPage(WebActivity activity) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{WebActivity.class}, this, thunder, false, 2160)) {
                ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{WebActivity.class}, this, thunder, false,
                        2160);
                return;
            }

            // The Role is null when key_extra_params is absent and is passed to
            // ConsignmentSaleActivity.openPage as is. Nothing opens when mExtras is null.
            if (activity.mExtras != null) {
                Role role = (Role) activity.mExtras.getParcelable("key_extra_params");
                ConsignmentSaleActivity.openPage(getContext(), role);
            }
        }

        private void showSecurityConfirm(final WebActivity activity) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{WebActivity.class}, this, thunder, false,
                    2161)) {
                ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{WebActivity.class}, this, thunder, false,
                        2161);
                return;
            }

            CbgAppUtil.showVerifyConfirmDialog(getContext(),
                    getContext().getString(R.string.tip_consign_role),
                    new DialogInterface.OnClickListener() {
                        public static Thunder thunder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (thunder != null && ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 2158)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 2158);
                                return;
                            }

                            // Opens the consignment page before finishing, the same order as the
                            // branch without security.
                            openConsignmentPage(activity);
                            activity.finish();
                        }
                    });

        }
    };

    public NativeCallWebHook() {
        nativeCalls.add(showSaleProcessCall);
        nativeCalls.add(checkOnSaleLicenseCall);
    }

    @Override
    public boolean loadMethod(String action, String json) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{action, json}, new Class[]{String.class, String.class}, this, thunder,
                false, 2163)) {
            return (Boolean) ThunderUtil.drop(new Object[]{action, json}, new Class[]{String.class, String.class},
                    this, thunder, false, 2163);
        }

        // An unparsable payload is printed and replaced by an empty JSONObject. Handlers therefore
        // receive a non-null object whose optInt reads give 0.
        JSONObject data = null;
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null) {
            data = new JSONObject();
        }
        // Both registered handlers return true, so a matched action is always reported as handled.
        for (NativeCall call : nativeCalls) {
            if (call.match(action)) {
                return call.handleMethod(data);
            }
        }
        return super.loadMethod(action, json);
    }

    /**
     * Base for a handler bound to one method name. match compares the action with that name, and
     * handleMethod does the work and returns whether the call was handled.
     */
    public abstract class NativeCall {
        private String methodName;
        public static Thunder thunder;

        public NativeCall(String methodName) {
            this.methodName = methodName;
        }

        public boolean match(String action) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{action}, new Class[]{String.class}, this, thunder, false, 2162)) {
                return (Boolean) ThunderUtil.drop(new Object[]{action}, new Class[]{String.class}, this, thunder,
                        false, 2162);
            }

            // TextUtils.equals does not throw on a null action, and it treats two nulls as equal.
            return TextUtils.equals(action, methodName);
        }

        public abstract boolean handleMethod(JSONObject data);
    }
}
