/*
 * Confirm dialog on a white rounded theme that shows either a title and message or a
 * caller-supplied view above confirm and cancel buttons. Constructors only record texts, listeners
 * and the content mode. The views are looked up and filled in onCreate, and calls made before
 * that, such as hideNegativeButton, set flags that onCreate applies. Button clicks dismiss the
 * dialog unless autoDismiss is off, then call the matching listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. Cancelling by back or outside touch calls the negative listener passed to the
 * constructor.
 */
package com.netease.cbgbase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbgbase.R;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.ScreenUtil;
import com.netease.cbgbase.utils.ViewUtils;

public class CustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared listener that just dismisses; used when a cancel button needs no custom action.
     */
    private static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    protected View mView;
    private ContentMode contentMode;
    private String messageText;
    private String confirmText;
    private String cancelText;
    private LinearLayout contentLayout;
    private TextView messageView;
    private TextView titleView;
    private String titleText;
    private Button cancelButton;
    private Button confirmButton;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * True only after onCreate has found the button views; before that, hideNegativeButton just
     * sets negativeHidden.
     */
    private boolean buttonsReady;
    private boolean negativeHidden;
    private View dividerLine;
    /**
     * When false, button clicks leave the dialog open and the listener must dismiss it.
     */
    protected boolean autoDismiss = true;
    /**
     * Applied to all four sides of the message view in onCreate, and only when above zero, so it
     * must be set before the dialog is shown.
     */
    int messagePadding = 0;

    public CustomDialog(Context context, View view, String confirmText, String cancelText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        super(context, R.style.base_WhiteRoundDialogTheme);

        setCancelable(cancelable);

        // Uses the constructor argument, not the field set below, so a cancel with a null argument
        // does nothing beyond the dismiss.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                }
            }
        });

        // Custom-view rule: a cancel text with no listener gets dismissListener; otherwise the
        // given listener, possibly null, is kept.
        if (!TextUtils.isEmpty(cancelText) && (negativeListener == null)) {
            this.negativeListener = dismissListener;
        } else {
            this.negativeListener = negativeListener;
        }

        // Empty cancel text hides the cancel button once onCreate runs.
        if (TextUtils.isEmpty(cancelText)) {
            negativeHidden = true;
        }
        this.positiveListener = positiveListener;
        this.mView = view;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        contentMode = ContentMode.View;
    }

    public CustomDialog(Context context, String title, String messageText, String confirmText, String cancelText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        super(context, R.style.base_WhiteRoundDialogTheme);

        setCancelable(cancelable);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                }
            }
        });

        this.positiveListener = positiveListener;

        // This rule differs from the view constructor: the given listener is kept only when there
        // is a cancel text and the listener is non-null. E.g. empty cancel text with listener L
        // stores dismissListener, though a back-cancel still calls L.
        if (!TextUtils.isEmpty(cancelText) && negativeListener != null) {
            this.negativeListener = negativeListener;
        } else {
            this.negativeListener = dismissListener;
        }

        if (TextUtils.isEmpty(cancelText)) {
            negativeHidden = true;
        }
        this.messageText = messageText;
        this.titleText = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        contentMode = ContentMode.MESSAGE;
    }

    /**
     * The next three constructors leave contentMode and all texts null, so onCreate shows the
     * layout's own title and message views and empty button labels.
     */
    public CustomDialog(@NonNull Context context) {
        super(context, R.style.base_WhiteRoundDialogTheme);
    }

    public CustomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Empty title, so onCreate hides the title view.
     */
    public CustomDialog(Context context, String messageText, String confirmText, String cancelText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        this(context, "", messageText, confirmText, cancelText, positiveListener, negativeListener, cancelable);
    }

    /**
     * Fixed labels meaning confirm and cancel; cancel just dismisses and the dialog is not
     * cancelable.
     */
    public CustomDialog(Context context, View view, final DialogInterface.OnClickListener positiveListener) {
        this(context, view, "确认", "取消", positiveListener, dismissListener, false);
    }

    public CustomDialog(Context context, View view, @StringRes int confirmText, @StringRes int cancelText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        this(context, view, context.getResources().getString(confirmText), context.getResources().getString(cancelText), positiveListener, negativeListener, false);
    }

    public CustomDialog(Context context, View view, @StringRes int confirmText, @StringRes int cancelText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        this(context, view, context.getResources().getString(confirmText), context.getResources().getString(cancelText), positiveListener, negativeListener, cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_custom);
        // Width is 85% of the screen width, e.g. 1080 px gives 918.
        ViewUtils.setDialogWidth(this, (int) (ScreenUtil.getWidth(getContext()) * 0.85));
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        messageView = (TextView) findViewById(R.id.tv_message);
        titleView = (TextView) findViewById(R.id.tv_title);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        if (contentMode == ContentMode.MESSAGE) {
            messageView.setText(messageText);
            // Without a title the message uses the base text color; with one it turns gray and the
            // title shows above it.
            if (TextUtils.isEmpty(titleText)) {
                titleView.setVisibility(View.GONE);
                messageView.setTextColor(ResourceUtil.getColor(R.color.base_textColor));
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleText);
                messageView.setTextColor(Color.parseColor("#666666"));
            }
        } else if (contentMode == ContentMode.View) {
            messageView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            // The custom view must have no parent yet, since addView throws otherwise.
            contentLayout.addView(mView);
        }
        dividerLine = findViewById(R.id.line1);
        // Set before the hide call so hideNegativeButton acts on the views instead of only
        // recording the flag.
        buttonsReady = true;
        if (negativeHidden) {
            hideNegativeButton();
        }
        if (messagePadding > 0) {
            messageView.setPadding(messagePadding, messagePadding, messagePadding, messagePadding);
        }
    }

    public Button getOkButton() {
        return confirmButton;
    }

    public void setMessagePadding(int padding) {
        this.messagePadding = padding;
    }

    /**
     * Hides the divider and cancel button and recolors confirm; if called before onCreate,
     * onCreate repeats it.
     */
    public void hideNegativeButton() {
        negativeHidden = true;
        if (buttonsReady) {
            dividerLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setTextColor(ContextCompat.getColor(getContext(), R.color.base_btn_custom_dialog));
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * Dismiss comes before the listener call, so listeners run with the dialog already closing;
     * ids other than the two buttons are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            if (isAutoDismiss()) {
                dismiss();
            }
            if (negativeListener != null) {
                negativeListener.onClick(this, BUTTON_NEGATIVE);
            }
        } else if (R.id.btn_confirm == v.getId()) {
            if (isAutoDismiss()) {
                dismiss();
            }
            if (positiveListener != null) {
                positiveListener.onClick(this, BUTTON_POSITIVE);
            }
        }
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * getCurrentFocus can return null when nothing has focus; the resulting exception is caught
     * and printed.
     */
    public void hideKeyBoard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chosen by the constructor used: MESSAGE for text dialogs, View for a supplied view.
     */
    enum ContentMode {
        MESSAGE, View
    }


}
