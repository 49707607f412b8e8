/*
 * Shows a modal dialog with a captcha image and a text field, and checks the typed code with the
 * server before telling its listener. The constructor inflates the layout and wires the buttons.
 * show() opens the dialog and loads the first image through refreshCaptcha, which also runs when
 * the user taps the image or the change link. Submit checks the length locally, then checkCaptcha
 * sends the code: success notifies the listener and closes the dialog, while a rejected code may
 * reload the image and shows the server's message.
 */
package com.netease.cbg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbgbase.net.ImageHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CaptchaDialog {
    private Activity activity = null;
    private TextView titleView = null;
    private TextView changeCaptchaView = null;
    private EditText captchaInput = null;
    private ProgressBar loadingView = null;
    private ImageView captchaImage = null;
    private CaptchaDialogListener listener;
    private Dialog dialog = null;
    /**
     * Chosen once from productName; its Http helper builds both the image URL and the check
     * request this dialog makes.
     */
    private ProductFactory productFactory;

    public CaptchaDialog(Activity activity, String productName, CaptchaDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
        productFactory = ProductFactory.getProduct(productName);
        dialog = new Dialog(this.activity, R.style.CbgDialog);
        // Back cancels the dialog, while a touch outside it is ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.captcha_dialog);
        // Asks for the soft keyboard to be shown when the dialog's window gets focus, so the code
        // can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        titleView = (TextView) dialog.findViewById(R.id.captcha_dialog_title);
        changeCaptchaView = (TextView) dialog.findViewById(R.id.captcha_change);
        captchaInput = (EditText) dialog.findViewById(R.id.captcha_value);
        loadingView = (ProgressBar) dialog.findViewById(R.id.captcha_loading);
        captchaImage = (ImageView) dialog.findViewById(R.id.captcha_img);
        changeCaptchaView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        Button submitButton = (Button) dialog.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String captchaValue = captchaInput.getText().toString().trim();
                int len = captchaValue.length();
                //验证码长度为3到6之间
                if (len < 3 || len > 6) {
                    ViewUtils.showToast(CaptchaDialog.this.activity, "验证码错误");
                    return;
                }
                checkCaptcha(captchaValue);
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        changeCaptchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaptcha();
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaptcha();
            }
        });
    }

    public void show() {
        dialog.show();
        refreshCaptcha();
    }

    private void refreshCaptcha() {
        // Clears the previous answer, since it belonged to the image being replaced.
        captchaInput.setText("");
        Map<String, String> params = new HashMap<>();
        params.put("act", "query_captcha");
        // The random query value makes each URL differ, so a new captcha is fetched rather than
        // one tied to an earlier URL.
        String captchaImgUrl = productFactory.Http.getHttpUrl("captcha_auth.py?act=query_captcha&random=" + Math.random());
        ImageHelper.getInstance().display(captchaImage, captchaImgUrl);
    }

    private void checkCaptcha(String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "check_query_captcha");
        params.put("captcha", captcha);
        productFactory.Http.get("query.py", params, new CbgAsyncHttpResponseHandler(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                // On acceptance the listener is called first, then the keyboard is hidden and the
                // dialog cancelled; hideSoftInput runs before cancel because it takes the window
                // token from the dialog's focused view.
                if (listener != null) {
                    listener.onCaptchaDialogPositiveClick(CaptchaDialog.this);
                }
                hideSoftInput();
                dialog.cancel();
            }

            @Override
            public void onInvalidResult(JSONObject result) {
                // When the server sets need_refresh_captcha to 1, the image is replaced and the
                // input cleared before the message is shown; any other value keeps the current
                // image so the user can retry.
                if (result.optInt("need_refresh_captcha") == 1) {
                    refreshCaptcha();
                }
                ViewUtils.showToast(mActivity, result.optString("msg"));
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void hideSoftInput() {
        // Uses the window token of whichever view currently has focus in the dialog.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface CaptchaDialogListener {
        void onCaptchaDialogPositiveClick(CaptchaDialog dialog);
    }
}
