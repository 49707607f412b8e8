/*
 * Shows a screen that collects one feedback text and sends it to the server when the submit menu
 * item is chosen. The TextWatcher saves the text before each edit and puts it back if the edit
 * makes it longer than 200 characters. On submit, the text is checked again for being empty or
 * over 200, then sent as a GET request with device and app details. A successful reply hides the
 * submit item by clearing submitEnabled and rebuilding the menu, then closes the screen after 700
 * ms.
 */
package com.netease.cbg;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends NewActivityBase implements TextWatcher {
    private Handler handler;
    /**
     * Text as it was just before the latest edit, saved in beforeTextChanged and put back by
     * afterTextChanged when an edit goes over the limit.
     */
    private String lastText = null;
    private EditText textEdit = null;

    private EditText contentEdit;
    /**
     * Read each time the menu is built; set to false after a successful submit so the rebuilt menu
     * hides the submit item.
     */
    private boolean submitEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupToolbar();
        setTitle("意见反馈");
        handler = new Handler();
        textEdit = (EditText) findViewById(R.id.text1);
        textEdit.addTextChangedListener(this);

        // Same view id as textEdit, so submission reads the same field the watcher limits.
        contentEdit = (EditText) findViewById(R.id.text1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_submit, menu);
        // invalidateOptionsMenu in SubmitCallback makes this run again, which is how submitEnabled
        // takes effect.
        menu.findItem(R.id.action_submit).setVisible(submitEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == R.id.action_submit) {
            String content = contentEdit.getText().toString();
            if (content.length() == 0) {
                ViewUtils.showToast(this, "内容不能为空！");
            } else if (content.length() > 200) {
                ViewUtils.showToast(this, "内容不能超过200字！");
            } else {
                submitFeedback(content);
            }
            // The item counts as handled even when a toast blocks sending.
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void submitFeedback(String content) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("content", content);
        args.put("type", "3");
        args.put("device_version", android.os.Build.MODEL);
        args.put("device_id", CbgAppUtil.getPhoneSerial(this));
        args.put("product", SettingData.getCurrentIdentifier());
        args.put("app_type", AppType.getInstance().getName());
        SubmitCallback callback = new SubmitCallback(this);
        callback.setDialog("正在提交...", true);
        // The shared root HTTP client sends the arguments to the "suggest" endpoint, and the
        // callback is told to show a progress message meanwhile.
        GlobalConfig.getInstance().mRootHttp.get("suggest", args, callback);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        lastText = charSequence.toString();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Pasting 10 characters into 195 gives 205, so the 195-character text comes back. The
        // setText call fires the watcher again, but the restored text is at most 200, so this
        // branch does not repeat.
        if (editable.length() > 200) {
            textEdit.setText(lastText);
        }
    }

    class SubmitCallback extends CbgAsyncHttpResponseHandler {
        public SubmitCallback(Activity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(JSONObject validResult) {
            submitEnabled = false;
            invalidateOptionsMenu();
            ViewUtils.showToast(FeedbackActivity.this, "提交成功。感谢您的反馈！");
            // Gives the success toast 700 ms on screen before closing; the isFinishing check skips
            // finish if the screen is already closing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        FeedbackActivity.this.finish();
                    }
                }
            }, 700);
        }
    }
}
