/*
 * A modal dialog that shows a web page in a WebView above two buttons and passes the button clicks
 * to a listener. The constructor applies the License_Dialog style, blocks dismissal by the back
 * key and by outside touches, sets the layout and wires the views. Callers then load a page with
 * setLinkUrl and set the listener with setOnDialogItemClick. When the static thunder is set and
 * canDrop accepts the call, each method hands it to ThunderUtil instead.
 */
package com.netease.cbg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

/**
 * Description: 用户服务协议
 */
public class LicenseDialog extends Dialog implements View.OnClickListener{
    public static Thunder thunder;

    WebView webView;
    OnDialogItemClickListener itemClickListener;

    public LicenseDialog(@NonNull Context context) {
        super(context, R.style.License_Dialog);
        setCanceledOnTouchOutside(false);
        // With both cancel options off, the user cannot close the dialog directly; closing is left
        // to code such as the button listener.
        setCancelable(false);
        setContentView(R.layout.dialog_layout_license);
        // Must follow setContentView, because initViews finds its views in the content set there.
        initViews();
    }

    private void initViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1433)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1433);
            return;
        }
        webView = (WebView) findViewById(R.id.web_view);
        // Any WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app; JavaScript is enabled for the loaded pages.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ((TextView) findViewById(R.id.btn_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_right)).setOnClickListener(this);
    }

    public void setLinkUrl(String url) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, paramTypes, this, thunder, false, 1434)) {
                ThunderUtil.dropVoid(new Object[]{url}, paramTypes, this, thunder, false, 1434);
                return;
            }
        }
        // A null or empty url leaves the WebView as it is.
        if (!TextUtils.isEmpty(url))  webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] paramTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 1435)) {
                ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 1435);
                return;
            }
        }
        // Without a listener, both buttons do nothing, and the dialog stays open.
        switch (v.getId()){
            case R.id.btn_left:
                if (itemClickListener != null) itemClickListener.onLeftBtnClick(this);
                break;
            case R.id.btn_right:
                if (itemClickListener != null) itemClickListener.onRightBtnClick(this);
                break;
        }
    }

    public void setOnDialogItemClick(OnDialogItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Each callback receives the dialog, so the handler can dismiss it or read its state.
     */
    public interface OnDialogItemClickListener{
        void onLeftBtnClick(LicenseDialog licenseDialog);
        void onRightBtnClick(LicenseDialog licenseDialog);
    }
}
