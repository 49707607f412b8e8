/*
 * Gathers device and app facts and builds a few shared UI pieces: a device id from ANDROID_ID or a
 * stored random UUID, a Wi-Fi MAC address with a random fallback, screen size, the remote update
 * path, product lists from static-file data, platform icons, seller status labels and a
 * type-the-code confirmation dialog. When their static thunder field is set, most methods and the
 * dialog's three listeners first offer their arguments to ThunderUtil. If canDrop accepts them,
 * its result is used and the local body is skipped. formatSellerEquipDesc has no such check.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.setting.ClientSetting;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.dialog.CustomDialog;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CbgAppUtil {
    /**
     * The id is ANDROID_ID, or the stored random UUID when the system returns null. For any app
     * type whose value is not 1, the type name and a dot are prefixed: type name N with id abc
     * gives N.abc, while type 1 keeps abc unchanged.
     */
    public static String getPhoneSerial(Context context) {
        if (thunder != null) {
            Class[] classes = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, classes, null, thunder, true, 1967)) {
                return (String) ThunderUtil.drop(new Object[]{context}, classes, null, thunder, true, 1967);
            }
        }
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = getRandomUuid(context);
        }
        if (AppType.getInstance().getValue() != 1) {
            id = AppType.getInstance().getName() + "." + id;
        }
        return id;
    }

    /**
     * Reads mRandomUUID from ClientSetting and generates a new UUID only when that value is null.
     * The new value is written back, so later calls return the same string instead of a fresh one.
     */
    private static String getRandomUuid(Context context) {
        if (thunder != null) {
            Class[] classes = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, classes, null, thunder, true, 1968)) {
                return (String) ThunderUtil.drop(new Object[]{context}, classes, null, thunder, true, 1968);
            }
        }
        String uuid = ClientSetting.getInstance().mRandomUUID.value();
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            ClientSetting.getInstance().mRandomUUID.setValue(uuid);
        }
        return uuid;
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info through the application context. A null
     * or empty value is replaced by randomMacAddress, whose result is not stored, so two calls in
     * that case can return different addresses.
     */
    public static String getMacAddress(Activity activity) {
        if (thunder != null) {
            Class[] classes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, classes, null, thunder, true, 1969)) {
                return (String) ThunderUtil.drop(new Object[]{activity}, classes, null, thunder, true, 1969);
            }
        }
        Context context = activity.getApplicationContext();
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        if (macAddress == null || macAddress.equals("")) {
            macAddress = randomMacAddress();
        }
        return macAddress;
    }

    private static String randomMacAddress() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, null, thunder, true, 1970)) {
            return (String) ThunderUtil.drop(new Object[]{}, null, null, thunder, true, 1970);
        }
        // Builds six pairs of random uppercase hex digits with a colon after each of the first
        // five pairs, giving 17 characters such as 0A:1B:2C:3D:4E:5F.
        StringBuffer macAddress = new StringBuffer();
        Random random = new Random();
        String chars = "0123456789ABCDEF";
        int len = chars.length();
        for (int i = 0; i < 6; i++) {
            int index1 = random.nextInt(len);
            int index2 = random.nextInt(len);
            macAddress.append(chars.charAt(index1));
            macAddress.append(chars.charAt(index2));
            if (i < 5) {
                macAddress.append(":");
            }
        }
        return macAddress.toString();
    }

    public static Map<String, Integer> getResolution(Activity activity) {
        if (thunder != null) {
            Class[] classes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, classes, null, thunder, true, 1971)) {
                return (Map<String, Integer>) ThunderUtil.drop(new Object[]{activity}, classes, null, thunder, true, 1971);
            }
        }
        // Fills fresh DisplayMetrics from the activity's default display and returns a new map
        // holding only the keys width and height, in pixels.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        Map<String, Integer> resolution = new HashMap<>();
        resolution.put("width", metric.widthPixels);
        resolution.put("height", metric.heightPixels);
        return resolution;
    }

    public static String getRemoteUpdatePath(Context context) {
        if (thunder != null) {
            Class[] classes = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, classes, null, thunder, true, 1972)) {
                return (String) ThunderUtil.drop(new Object[]{context}, classes, null, thunder, true, 1972);
            }
        }
        // Produces android/<app type name>-<version name>, built from AppType and AppUtil at each
        // call.
        return String.format("android/%s-%s", AppType.getInstance().getName(), AppUtil.getVersionName(context));
    }

    public static ArrayList<String> getAddedProducts() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, null, thunder, true, 1973)) {
            return (ArrayList<String>) ThunderUtil.drop(new Object[]{}, null, null, thunder, true, 1973);
        }
        ArrayList<String> list = new ArrayList<>();
        // Product keys come from the products object inside the static file copier's md5 data; a
        // key is kept only if AutoConfig's mGameMap also contains it.
        JSONObject cfg = StaticFileManager.getInstance().getStaticFileCopier().getMd5Data();
        if (cfg != null) {
            try {
                JSONObject productCfg = cfg.getJSONObject("products");
                Iterator<String> it = productCfg.keys();
                while (it.hasNext()) {
                    String p = it.next();
                    if (AutoConfig.get().mGameMap.containsKey(p)) {
                        list.add(p);
                    }
                }
            } catch (JSONException e) {
                // A JSONException, such as a missing products object, is only printed. It leaves
                // the list empty, which then falls through to the placeholder below.
                e.printStackTrace();
            }
        }
        // The list is never returned empty. With no md5 data, no products object or no matching
        // keys, it holds the single entry no_exist_product, so callers always get at least one
        // value.
        if (list.size() == 0) {
            list.add("no_exist_product");
        }
        return list;
    }

    public static boolean checkHasProductData(String productName) {
        if (thunder != null) {
            Class[] classes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{productName}, classes, null, thunder, true, 1974)) {
                return (Boolean) ThunderUtil.drop(new Object[]{productName}, classes, null, thunder, true, 1974);
            }
        }
        // Any exception here, including a NullPointerException when the md5 data is null, is
        // reported to TrackerHelper as static_file_init_error with its stack trace, and the method
        // answers false.
        try {
            JSONObject data = StaticFileManager.getInstance().getStaticFileCopier().getMd5Data().getJSONObject("products");
            return data.has(productName);
        } catch (Exception e) {
            TrackerHelper.get().traceAppError("static_file_init_error", Log.getStackTraceString(e));
            return false;
        }
    }


    public static void setPlatformIcon(ImageView imageView, int platform_type) {
        if (thunder != null) {
            Class[] classes = {ImageView.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{imageView, platform_type}, classes, null, thunder, true, 1975)) {
                ThunderUtil.dropVoid(new Object[]{imageView, platform_type}, classes, null, thunder, true, 1975);
                return;
            }
        }

        // Platform type 2 shows the Android icon and 1 shows the iOS icon. Every other value hides
        // the view with GONE, so it takes no layout space.
        if (platform_type == 2) {
            imageView.setImageResource(R.drawable.ic_android);
            imageView.setVisibility(View.VISIBLE);
        } else if (platform_type == 1) {
            imageView.setImageResource(R.drawable.ic_ios);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a seller's item status code to its label text. Codes 4, 5 and 6 share one label, and
     * any code outside 0 to 7 returns an empty string.
     */
    public static String formatSellerEquipDesc(int equip_status_desc) {
        String equipStatusNew = "";
        switch (equip_status_desc) {
            case 0:
                equipStatusNew = "已取回";
                break;
            case 1:
                equipStatusNew = "未上架";
                break;
            case 2:
                equipStatusNew = "上架中";
                break;
            case 3:
                equipStatusNew = "被下单";
                break;
            case 4:
            case 5:
            case 6:
                equipStatusNew = "已出售";
                break;
            case 7:
                equipStatusNew = "问题物品";
                break;
        }
        return equipStatusNew;
    }

    public static void showVerifyConfirmDialog(final Context context, String title, final DialogInterface.OnClickListener listener) {
        if (thunder != null) {
            Class[] classes = {Context.class, String.class, DialogInterface.OnClickListener.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, listener}, classes, null, thunder, true, 1976)) {
                ThunderUtil.dropVoid(new Object[]{context, title, listener}, classes, null, thunder, true, 1976);
                return;
            }
        }
        View alertView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_verify_code, null);

        TextView vTitle = (TextView) alertView.findViewById(R.id.tv_title);
        vTitle.setText(title);
        TextView vMsg = (TextView) alertView.findViewById(R.id.tv_verify_msg);
        // nextInt(900000) yields 0 to 899999, and adding 100000 shifts this to 100000 to 999999,
        // so the code always has six digits.
        final int code = new Random().nextInt(900000) + 100000;
        vMsg.setText("请确认并输入验证码：" + code);
        final EditText editText = (EditText) alertView.findViewById(R.id.et_verify_code);

        // The confirm listener compares the trimmed input with the code. Empty or wrong input only
        // shows a toast and leaves the dialog open. A match dismisses the dialog, then forwards
        // the same dialog and button index to the caller's listener if one was given.
        CustomDialog dialog = new CustomDialog(context, alertView, R.string.input_finish, R.string.cancel, new DialogInterface.OnClickListener() {

            // Each anonymous listener carries its own static thunder and passes itself and false
            // to ThunderUtil, whereas the static utility methods pass null and true.
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (thunder != null) {
                    Class[] classes = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialogInterface, i}, classes, this, thunder, false, 1964)) {
                        ThunderUtil.dropVoid(new Object[]{dialogInterface, i}, classes, this, thunder, false, 1964);
                        return;
                    }
                }

                String codeInput = editText.getText().toString().trim();
                if (TextUtils.isEmpty(codeInput)) {
                    ToastUtils.show(context, "请输入验证码");
                } else if (TextUtils.equals(codeInput, String.valueOf(code))) {
                    dialogInterface.dismiss();
                    if (listener != null)
                        listener.onClick(dialogInterface, i);
                } else {
                    ToastUtils.show(context, "验证码错误");
                }
            }
        }, new DialogInterface.OnClickListener() {

            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (thunder != null) {
                    Class[] classes = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialogInterface, i}, classes, this, thunder, false, 1965)) {
                        ThunderUtil.dropVoid(new Object[]{dialogInterface, i}, classes, this, thunder, false, 1965);
                        return;
                    }
                }
                // The explicit dismiss is required because auto-dismiss is turned off below.
                dialogInterface.dismiss();
            }
        });
        // With auto-dismiss off, a wrong or empty code keeps the dialog showing, so each listener
        // dismisses the dialog itself when it should close.
        dialog.setAutoDismiss(false);
        dialog.show();

        // The OK button starts gray and turns red only while the trimmed text equals the code.
        // This is only a visual cue; the click handler repeats the comparison.
        final Button okButton = dialog.getOkButton();
        okButton.setTextColor(context.getResources().getColor(R.color.color_gray));
        editText.addTextChangedListener(new SimpleTextWatcher() {
            public static Thunder thunder;

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (thunder != null) {
                    Class[] classes = {CharSequence.class, int.class, int.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{charSequence, start, before, count}, classes, this, thunder, false, 1966)) {
                        ThunderUtil.dropVoid(new Object[]{charSequence, start, before, count}, classes, this, thunder, false, 1966);
                        return;
                    }
                }
                // Recomputed on every change from the whole field rather than the changed range,
                // so pasting or deleting still gives the right color.
                boolean like = TextUtils.equals(editText.getText().toString().trim(), String.valueOf(code));
                okButton.setTextColor(like ? context.getResources().getColor(R.color.base_btn_custom_red_dialog) : context.getResources().getColor(R.color.color_gray));
            }
        });
    }

    /**
     * Static hook read by the static methods above; while it is null, those methods run their own
     * bodies.
     */
    public static Thunder thunder;

}
