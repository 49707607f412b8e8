/*
 * Wraps a platform Dialog that asks for a six-character code and reports the outcome through
 * MKeyDialogListener. The constructor inflates the layout and finds the title, link field, input
 * and two buttons. It then wires the link button according to whether MKEY_PACKAGE_NAME is
 * installed, and wires cancel and submit. show opens the dialog and forces the soft keyboard up.
 * Each button handler hides the keyboard before cancelling the dialog and calling the listener,
 * and submit also stores the trimmed input that getMKeyValue returns.
 */
package com.netease.cbg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ToastUtils;

public class MKeyDialog {
    /**
     * Shared by all instances. When it is non-null, each guarded method may hand its call to
     * ThunderUtil.drop and skip its own body.
     */
    public static Thunder thunder;
    public static final String MKEY_PACKAGE_NAME = "com.netease.mkey";
    public static final String MKEY_HOME_PAGE = "http://mkey.example/";
    private Dialog dialog;
    private TextView titleView;
    private Button linkButton;
    private EditText inputEditText;
    private Button cancelButton, submitButton;
    private MKeyDialogListener listener;
    private Activity activity;
    /**
     * Holds the last submitted text, including text that failed the length check. It stays null
     * until submit is first pressed.
     */
    private String mKeyValue = null;

    /**
     * The activity must be non-null. It stays referenced for package lookups, starting activities,
     * toasts and the input method service.
     */
    public MKeyDialog(final Activity activity, MKeyDialogListener listener) {
        this.activity = activity;
        this.listener = listener;

        dialog = new Dialog(this.activity, R.style.CbgDialog);
        dialog.setContentView(R.layout.mkey_dialog);
        titleView = (TextView) dialog.findViewById(R.id.mkey_dialog_title);
        linkButton = (Button) dialog.findViewById(R.id.btn_mkey_link);
        inputEditText = (EditText) dialog.findViewById(R.id.mkey_value);

        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        submitButton = (Button) dialog.findViewById(R.id.submit);

        // Both init methods rely on the view fields found above. They only attach listeners, so
        // nothing is shown until show is called.
        initLinkButton();
        initButtons();

    }

    public void show() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2291)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2291);
                return;
            }
        }
        // Any exception from showing the dialog or raising the keyboard is printed and swallowed.
        // show therefore returns normally, and isShowing tells whether the dialog actually came
        // up.
        try {
            dialog.show();
            showKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        if (thunder != null) {
            Class clazz[] = {String.class};
            Object object[] = {title};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2292)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2292);
                return;
            }
        }
        titleView.setText(title);
    }

    public void clear() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2293)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2293);
                return;
            }
        }
        // Clears only the input field; mKeyValue keeps the last submitted value.
        inputEditText.setText("");
    }

    public String getMKeyValue() {
        return mKeyValue;
    }

    private void initLinkButton() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2294)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2294);
                return;
            }
        }
        // getPackageInfo throws NameNotFoundException when the package is absent, and that
        // exception is what sets fFind to false.
        boolean fFind = true;
        try {
            activity.getPackageManager().getPackageInfo(MKEY_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            fFind = false;
        }
        if (fFind) {
            // Installed case: the button label offers to open the app, and the click launches it.
            linkButton.setText("打开将军令");
            linkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideKeyboard();
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(MKEY_PACKAGE_NAME);
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // entry, for example if it was removed after this dialog was built. In that
                    // case the click only hides the keyboard.
                    if (intent == null) {
                        return;
                    }
                    activity.startActivity(intent);
                    // The up_in/up_out animations replace the default transition for this launch.
                    activity.overridePendingTransition(R.anim.up_in, R.anim.up_out);
                }
            });
        } else {
            // Not-installed case: the button label offers a download instead.
            linkButton.setText("下载将军令");
            linkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideKeyboard();
                    // Opens MKEY_HOME_PAGE with the standard VIEW action, in whatever app handles
                    // that link.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(MKEY_HOME_PAGE));
                    activity.startActivity(intent);
                }
            });
        }
    }

    private void initButtons() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2295)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2295);
                return;
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                // Cancelling runs any OnCancelListener set on the dialog before this listener is
                // called.
                dialog.cancel();
                if (listener != null) {
                    listener.onMKeyDialogNegativeClick();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is stored before validation, so getMKeyValue also returns rejected
                // text. Trimming turns " 123456 " into "123456", which passes. "12345" and
                // "1234567" fail with a toast and the dialog stays open, while any six characters,
                // such as "abcdef", pass.
                mKeyValue = inputEditText.getText().toString().trim();
                if (mKeyValue.length() != 6) {
                    ToastUtils.show(activity, "输入错误");
                    return;
                }
                hideKeyboard();
                dialog.cancel();
                if (listener != null) {
                    listener.onMKeyDialogPositiveClick(mKeyValue);
                }
            }
        });
    }

    public boolean isShowing() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2296)) {
                return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2296);
            }
        }
        // Returns false rather than throwing when no dialog exists.
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    private void showKeyboard() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2297)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2297);
                return;
            }
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputEditText, 0);
        // The forced toggle brings the keyboard up even if showSoftInput had no effect. A forced
        // keyboard stays up until hidden explicitly, which is why every button handler calls
        // hideKeyboard.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2298)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2298);
                return;
            }
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the dialog's focused view, so it has to run while the dialog is
        // still showing, that is, before dialog.cancel, as the handlers do.
        inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Only the buttons call this listener. The positive callback receives the trimmed
     * six-character value. The negative callback fires only from the cancel button, not when the
     * dialog is cancelled by the back key.
     */
    public interface MKeyDialogListener {
        void onMKeyDialogPositiveClick(String mKeyValue);

        void onMKeyDialogNegativeClick();
    }
}
