/*
 * Debug screen for changing the app's resource and server settings. onCreate wires the click
 * handlers. The static-update entry opens UpdateStaticDialog, and the HTML URL entry edits
 * DefaultSetting.mString_TestHtmlUrl in a confirm dialog. Both test-server entries open
 * TestSeverActivity, the second with a flag for the central server. onResume reloads both
 * test-server URLs into the items' subtext, so values changed on that screen show on return.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.dialog.UpdateStaticDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbg.widget.HorizontalItem;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.DialogUtil;

public class DebugActivity extends NewActivityBase implements View.OnClickListener {
    public static Thunder thunder;
    /**
     * Shows the product-level test server URL from the current product's settings; assigned in
     * onCreate and read in onResume.
     */
    private HorizontalItem testServerItem;

    /**
     * Shows the global test server URL from DefaultSetting; assigned in onCreate and read in
     * onResume.
     */
    private HorizontalItem testServerCenterItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 157)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 157);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        setupToolbar();
        bindUpdateStaticListener();
        findViewById(R.id.tv_html_url_setting).setOnClickListener(this);
        findViewById(R.id.item_test_server_new).setOnClickListener(this);
        findViewById(R.id.item_test_server_center_new).setOnClickListener(this);
        // Both items must be assigned here, since onResume, which always follows onCreate,
        // dereferences them.
        testServerItem = (HorizontalItem) findViewById(R.id.item_test_server_new);
        testServerCenterItem = (HorizontalItem) findViewById(R.id.item_test_server_center_new);
    }

    private void bindUpdateStaticListener(){
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 158)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 158);
                return;
            }
        }
        findViewById(R.id.tv_update_static).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 155)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 155);
                        return;
                    }
                }
                // Each click builds and shows a new dialog bound to this activity.
                new UpdateStaticDialog(DebugActivity.this).show();
            }
        });
    }

    public void settingHtmlUrl() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 159)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 159);
                return;
            }
        }
        // Built in code as the dialog's content and declared final so the confirm listener can
        // read its text.
        final EditText editText = new EditText(getContext());
        editText.setHint("请输入链接地址,为空使用本地资源");

        // Prefills the saved URL if one is set, otherwise a default from the update root URL and
        // app version: root "R" and version "1.2" give "R/android/cbg-1.2/updatable/".
        if (!DefaultSetting.getInstance().mString_TestHtmlUrl.isEmpty()) {
            editText.setText(DefaultSetting.getInstance().mString_TestHtmlUrl.value());
        } else {
            editText.setText(String.format(
                    "%s/android/cbg-%s/updatable/",
                    GlobalConfig.getInstance().mRootConfig.getFileUpdateRootUrl(),
                    AppUtil.getVersionName(getContext())));
        }
        editText.setTextColor(Color.BLACK);
        // Confirm saves the text, and the null negative listener lets cancel just close the
        // dialog.
        DialogUtil.confirm(getContext(), editText, "确定", "取消"
                , new DialogInterface.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 156)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 156);
                                return;
                            }
                        }
                        // Stored exactly as typed, untrimmed; an empty string is saved as empty.
                        DefaultSetting.getInstance().mString_TestHtmlUrl.setValue(editText.getText().toString());
                    }
                }, null);
    }

    @Override
    protected void onResume() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 160)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 160);
                return;
            }
        }
        super.onResume();
        // The first item reads the current product's setting and the second the app-wide
        // DefaultSetting, so the two URLs are kept separately.
        testServerItem.setSubText(ProductFactory.getCurrent().getProductSetting().mString_TestServerUrl.value());
        testServerCenterItem.setSubText(DefaultSetting.getInstance().mString_TestServerUrl.value());
    }

    @Override
    public void onClick(View view) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{view}, argTypes, this, thunder, false, 161)) {
                ThunderUtil.dropVoid(new Object[]{view}, argTypes, this, thunder, false, 161);
                return;
            }
        }
        // tv_update_static is not handled here; it has its own listener set in
        // bindUpdateStaticListener.
        switch (view.getId()) {
            case R.id.tv_html_url_setting:
                settingHtmlUrl();
                break;
            case R.id.item_test_server_new:
                startActivity(new Intent(getContext(), TestSeverActivity.class));
                break;
            case R.id.item_test_server_center_new:
                Intent intent = new Intent(getContext(), TestSeverActivity.class);
                // This flag is the only difference between the two test-server launches; it
                // selects the central server setting in TestSeverActivity.
                intent.putExtra("key_is_change_center", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
