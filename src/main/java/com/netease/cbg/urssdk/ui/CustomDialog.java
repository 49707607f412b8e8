/*
 * Builds a centred dialog with an optional title, a text message, and confirm and cancel buttons,
 * each wired to a DialogInterface.OnClickListener. Constructors only record text, listeners and
 * flags. onCreate, run when the dialog is first shown, inflates the layout and applies them.
 * setMessageGravity and setMessagePadding therefore only take effect if called before show. The
 * shorter constructors and both alert helpers all end in the eight-argument constructor, which
 * decides whether the cancel button is shown and which listener it calls.
 */
package com.netease.cbg.urssdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.urssdk.R;

/**
 * 自定义的Dialog
 */

public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * When false, button clicks call the listener without dismissing first.
     */
    protected boolean autoDismiss = true;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private ContentType contentType;
    private TextView tvMessage;
    private TextView tvTitle;
    private String message;
    private String title;
    private String confirmText;
    private String cancelText;
    private Button btnCancel;
    private Button btnConfirm;
    private LinearLayout layoutContent;
    private View lineView;
    private boolean negativeHidden;
    /**
     * Becomes true once onCreate has found the views, so hideNegativeButton can be called before
     * show and still take effect later.
     */
    private boolean viewsReady;
    protected View mView;
    /**
     * 0 keeps the layout's padding; a positive value is applied to all four sides in onCreate.
     */
    int messagePadding=0;
    /**
     * -1 means no explicit gravity, and onCreate then chooses one by message length.
     */
    int messageGravity = -1;

    public CustomDialog(Context mContext, String title, String message, String confirmText, String cancelText,
                        DialogInterface.OnClickListener positiveListener,
                        final DialogInterface.OnClickListener negativeListener,
                        boolean cancelable) {
        super(mContext, R.style.Urs_WhiteRoundDialogTheme);
        setCancelable(cancelable);
        // This uses the caller's negativeListener argument, not the field. Cancelling by back key
        // or outside touch therefore reports BUTTON_NEGATIVE to the caller even when the cancel
        // button is hidden. With a null argument nothing is called.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        this.positiveListener = positiveListener;
        // The cancel button calls the caller's listener only when it has both a label and a
        // listener. Otherwise it uses dismissListener, which just closes the dialog.
        if (!TextUtils.isEmpty(cancelText) && negativeListener != null) {
            this.negativeListener = negativeListener;
        } else {
            this.negativeListener = dismissListener;
        }
        // An empty or null cancelText hides the cancel button and its divider once the views
        // exist.
        if (TextUtils.isEmpty(cancelText)) {
            this.negativeHidden = true;
        }
        this.message = message;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.contentType = ContentType.MESSAGE;
    }

    static private DialogInterface.OnClickListener dismissListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public static void alert(Context context, String msg, final DialogInterface.OnClickListener callback) {
        // The arguments pass through the six- and seven-argument constructors so that msg becomes
        // the message, "确定" labels the confirm button, and callback runs on confirm. The empty
        // string hides the cancel button, the title is empty, and the dialog is not cancelable.
        CustomDialog dialog = new CustomDialog(context, msg, "确定", "", callback, null);
        dialog.show();
    }

    public static void alert(Context context,String title, String msg, final DialogInterface.OnClickListener callback) {
        CustomDialog dialog = new CustomDialog(context, title, msg, "确定", "", callback, null, false);
        dialog.show();
    }

    /**
     * Forwarded so that "确认" labels confirm and runs buttonListener, and "取消" labels cancel. With
     * no negative listener given, the cancel button falls back to dismissListener. The dialog is
     * not cancelable.
     */
    public CustomDialog(Context context, String msg, DialogInterface.OnClickListener buttonListener) {
        this(context, msg, "确认", "取消", buttonListener, null, false);
    }

    public CustomDialog(Context context, String msg, String cancelMsg, String confirmMsg, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        this(context, msg, cancelMsg, confirmMsg, cancelListener, confirmListener, false);
    }

    public CustomDialog(Context context, String msg, String cancelMsg, String confirmMsg, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener, boolean isCancelDismissOnTouchOutside) {
        this(context, "", msg, cancelMsg, confirmMsg, cancelListener, confirmListener, isCancelDismissOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.urs_dialog_custom);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // 80% of the display width, e.g. a 1080 px wide display gives an 864 px dialog.
        lp.width = (int) (width * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        layoutContent = (LinearLayout) findViewById(R.id.layout_content);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        // An explicit messageGravity wins. Otherwise a message of 11 or more characters is
        // left-aligned, and a shorter one keeps the layout's gravity.
        if(messageGravity!=-1){
            tvMessage.setGravity(messageGravity);
        }else if(!TextUtils.isEmpty(message)&&message.length()>10) {
            tvMessage.setGravity(Gravity.LEFT);
        }
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setText(cancelText);
        btnConfirm.setText(confirmText);
        // MESSAGE shows the text. View hides the message and adds mView to layoutContent instead.
        if (contentType == ContentType.MESSAGE) {
            tvMessage.setText(message);
        } else if (contentType == ContentType.View) {
            tvMessage.setVisibility(View.GONE);
            layoutContent.addView(mView);
        }
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        // lineView and viewsReady must be set before hideNegativeButton runs, since it touches
        // lineView once viewsReady is true.
        lineView = findViewById(R.id.line1);
        viewsReady = true;

        if (negativeHidden) {
            hideNegativeButton();
        }
        if(messagePadding>0){
            tvMessage.setPadding(messagePadding, messagePadding, messagePadding, messagePadding);
        }
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    public void setMessagePadding(int messagePadding) {
        this.messagePadding = messagePadding;
    }


    /**
     * Before onCreate this only stores the text; afterwards it also updates the visible TextView.
     * The alignment chosen in onCreate is not recomputed for the new text.
     */
    public void setMessage(String message) {
        this.message = message;
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

    public void hideNegativeButton() {
        negativeHidden = true;
        if (viewsReady) {
            lineView.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return mView;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // With autoDismiss on, the dialog is dismissed first and the listener runs after. A
        // missing positive listener means confirm only dismisses.
        if (i == R.id.btn_cancel) {
            if (isAutoDismiss()) {
                dismiss();
            }
            if (negativeListener != null)
                negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);


        } else if (i == R.id.btn_confirm) {
            if (isAutoDismiss()) {
                dismiss();
            }
            if (positiveListener != null)
                positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);

        }
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    enum ContentType {
        MESSAGE, View
    }
}
