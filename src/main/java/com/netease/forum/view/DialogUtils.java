/*
 * Builds the SDK's custom dialogs on top of AlertDialog: an alert with one or two buttons and an
 * optional text field, a verification dialog that asks for an image code and/or a question answer,
 * and a tappable list with a cancel button. Each method creates and shows the dialog first, then
 * swaps in a custom layout and looks up its views, so those views can only be found after show().
 * Results go back through InputCallback, VerifyCallback, or a DialogInterface.OnClickListener for
 * the list. The showAlert overloads each fill in one default and delegate until they reach the
 * nine-argument version, which AlertBuilder also feeds.
 */
package com.netease.forum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.forum.ThemeManager;
import com.netease.forum.widget.RIdentifier;

public class DialogUtils {
    /**
     * Two-button alert with the default title, cancelable, with no input field, and auto-dismissed
     * on click.
     */
    public static void showAlert(Context context, String message, String positiveText, String negativeText, InputCallback callback){
        showAlert(context, message, positiveText, negativeText, callback, true);
    }

    /**
     * The cancelable flag controls whether the dialog can be cancelled, for example with the back
     * key.
     */
    public static void showAlert(Context context, String message, String positiveText, String negativeText, InputCallback callback, boolean cancelable){
        showAlert(context, null, message, positiveText, negativeText, callback, cancelable);
    }

    public static void showAlert(Context context, String title, String message, String positiveText,
                                 String negativeText, InputCallback callback, boolean cancelable) {
        // A null title makes the full version show its fixed default title.
        showAlert(context, title, message, positiveText, negativeText, callback, cancelable, false);
    }

    public static void showAlert(Context context, String title, String message, String positiveText,
                                 String negativeText, InputCallback callback, boolean cancelable, boolean editable) {
        // autoDismiss defaults to true, so either button closes the dialog before the callback
        // runs.
        showAlert(context, title, message, positiveText, negativeText, callback, cancelable, editable, true);
    }

    /**
     * @param autoDismiss
     *          if true,when the buttons get clicked ,the dialog will dismiss automatically
     *          once you set it to false,then you should dismiss the dialog like this: dialog.dismiss();
     */
    public static void showAlert(Context context, String title, String message, String positiveText,
                                 String negativeText, InputCallback callback, boolean cancelable, boolean editable, final boolean autoDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The builder is used only to carry the cancelable flag; all content comes from the custom
        // layout.
        builder.setCancelable(cancelable);

        final AlertDialog dialog = builder.create();

        // show() must come before setContentView so the custom layout replaces the content
        // AlertDialog installs when first shown; every findViewById below depends on that layout.
        dialog.show();
        dialog.setContentView(RIdentifier.layout.forum_sdk__alert_dialog);

        // AlertDialog sets these flags when its own content has no text field, which would keep
        // the soft keyboard from the EditText in the custom layout.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView titleText = (TextView) dialog.findViewById(RIdentifier.id.forum_sdk__alert_title);
        // Only null falls back to the default title; an empty string is shown as an empty title.
        if (null != title) {
            titleText.setText(title);
        } else {
            titleText.setText("提示");
        }

        // The field is looked up even when editable is false, because the positive click handler
        // reads its text in every case.
        final EditText editText = (EditText) dialog.findViewById(RIdentifier.id.forum_sdk__edit_alert_edittext);
        if (editable) {
            editText.setVisibility(View.VISIBLE);
            // Prefill only with non-empty text from the callback, and put the cursor at its end,
            // e.g. "abc" gives selection 3 so typing appends.
            if (null != callback) {
                final String answerTxt = callback.getText();
                if (!TextUtils.isEmpty(answerTxt)){
                    editText.setText(answerTxt);
                    int pos = answerTxt.length();
                    editText.setSelection(pos);
                }
            }
        }

        TextView messageText = (TextView) dialog.findViewById(RIdentifier.id.forum_sdk__alert_message);
        messageText.setText(message);

        Button positiveBtn = (Button) dialog.findViewById(RIdentifier.id.forum_sdk__alert_positive);
        // A null label hides the button and the divider between the buttons instead of showing an
        // unlabeled button.
        if (positiveText != null) {
            positiveBtn.setText(positiveText);
            positiveBtn .setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissal runs before the callback, so with autoDismiss false the callback
                    // is responsible for calling dialog.dismiss().
                    if (autoDismiss){
                        dialog.dismiss();
                    }
                    // Input is trimmed, so "  hi " arrives as "hi"; the field's text is passed
                    // whether or not editable made it visible.
                    if (callback != null) {
                        // 1 = positive button
                        callback.onResult(dialog, 1, editText.getText().toString().trim());
                    }
                }
            });
        } else {
            positiveBtn.setVisibility(View.GONE);
            dialog.findViewById(RIdentifier.id.forum_sdk__button_dividing_line).setVisibility(View.GONE);
        }

        Button negativeBtn = (Button) dialog.findViewById(RIdentifier.id.forum_sdk__alert_negative);
        if (negativeText != null) {
            negativeBtn.setText(negativeText);
            negativeBtn.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (autoDismiss){
                        dialog.dismiss();
                    }
                    // The negative button always reports null input, whatever was typed.
                    if (callback != null) {
                        // 0 = negative button
                        callback.onResult(dialog, 0, null);
                    }
                }
            });
        } else {
            negativeBtn.setVisibility(View.GONE);
            dialog.findViewById(RIdentifier.id.forum_sdk__button_dividing_line).setVisibility(View.GONE);
        }

        // With one button left it gets the single-button background; if both texts are null the
        // negative button gets it though it is already hidden.
        if (positiveText == null) {
            negativeBtn.setBackgroundResource(RIdentifier.drawable.forum_sdk__alert_dialog_single_button_bg);
        } else if (negativeText == null) {
            positiveBtn.setBackgroundResource(RIdentifier.drawable.forum_sdk__alert_dialog_single_button_bg);
        }
    }


    /**
     * Cancelable dialog that shows an image-code row when imageBytes is non-null and a question
     * row when question is non-empty. Its positive button never dismisses the dialog, so the
     * VerifyCallback decides when to close it.
     */
    public static void showVerifyDialog(final Context context, final byte[] imageBytes, final String question, final VerifyCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        dialog.show();
        dialog.setContentView(RIdentifier.layout.forum_sdk__verify_dialog);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (imageBytes != null) {
            ImageView imageView = (ImageView) dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog_imageView);
            // decodeByteArray returns null for bytes it cannot decode, in which case the image
            // view shows nothing but the code row still appears.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                    imageBytes.length);
            imageView.setImageBitmap(bitmap);

            LinearLayout codeLayout = (LinearLayout) dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog_layout_code);
            codeLayout.setVisibility(View.VISIBLE);

            // Tapping the image only notifies the callback with the dialog; nothing is reloaded
            // here.
            imageView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onImageClick(dialog);
                    }
                }

            });
        }

        // The order of the checks is harmless because "".equals(null) is false; both null and ""
        // leave the question row in its layout state.
        if(!"".equals(question) && question != null) {
            TextView questionTextView = (TextView) dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog_question_text);
            questionTextView.setText(question);
            LinearLayout questionLayout = (LinearLayout)dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog_layout_question);
            questionLayout.setVisibility(View.VISIBLE);
        }

        TextView titleText = (TextView) dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog__title);

        // Picks one of three prompts; with no image and no question, e.g. (null, null), it falls
        // through to the question prompt.
        if ((imageBytes != null)
                && (!"".equals(question) && question != null)) {
            titleText.setText("请输入验证码和问题答案：");
        } else if (imageBytes != null) {
            titleText.setText("请输入验证码：");
        } else {
            titleText.setText("请输入问题答案：");
        }

        Button negativeBtn = (Button) dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog_negative);
        // Cancel always dismisses before notifying the callback.
        negativeBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel(dialog);
                }
            }
        });
        Button positiveBtn = (Button) dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog_positive);
        positiveBtn .setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sections that are absent keep "", so onConfirm always receives non-null strings.
                String code = "";
                String answer = "";
                if (imageBytes != null) {
                    EditText imageCodeEditText = (EditText) dialog
                            .findViewById(RIdentifier.id.forum_sdk__verify_dialog_code);
                    // An empty field shows a toast and returns with the dialog still open; the
                    // text is not trimmed, so a lone space is accepted.
                    if (imageCodeEditText.getText().toString().isEmpty()) {
                        Toast.makeText(context.getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        code = imageCodeEditText.getText().toString();
                    }

                }

                // Checked after the code, so when both fields are empty only the code toast
                // appears.
                if (!"".equals(question) && question != null) {
                    EditText questionEditText = (EditText) dialog.findViewById(RIdentifier.id.forum_sdk__verify_dialog_question_edit);
                    if (questionEditText.getText().toString().isEmpty()) {
                        Toast.makeText(context.getApplicationContext(), "请输入问题答案",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        answer = questionEditText.getText().toString();
                    }
                }

                if (callback != null) {
                    callback.onConfirm(dialog, code, answer);
                }
            }

        });
    }


    /**
     * Shows a list of strings; tapping one calls listener with the dialog and the item's index,
     * then dismisses.
     */
    public static void showListDialog(Context context, String[] content, DialogInterface.OnClickListener listener){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(RIdentifier.layout.forum_sdk__alert_dialog_list);
        // A fully transparent color replaces the window's default background, leaving only the
        // layout to draw one.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.getWindow().setGravity(Gravity.CENTER);

        // A null or empty array returns with the dialog already shown but with no items and the
        // cancel button not wired.
        if (null == content || content.length <= 0){
            return;
        }

        final LinearLayout listLayout = (LinearLayout) dialog.findViewById(RIdentifier.id.forum_sdk__alert_list);
        for (int i = 0; i < content.length; ++i) {
            // Each item captures its own final index, e.g. the third item reports 2.
            final int index = i;
            final View listItem = LayoutInflater.from(context)
                    .inflate(RIdentifier.layout.forum_sdk__alert_dialog_list_item, null, false);

            TextView listItemText = (TextView) listItem
                    .findViewById(RIdentifier.id.forum_sdk__alert_list_item_text);
            listItemText.setText(content[i]);
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it receives the dialog while it is
                    // still showing.
                    listener.onClick(dialog, index);
                    dialog.dismiss();
                }
            });
            listLayout.addView(listItem);
        }

        Button cancelBtn = (Button) dialog.findViewById(RIdentifier.id.forum_sdk__alert_cancel);
        // The theme's button color is applied only when a theme has been set.
        if (ThemeManager.isThemeSet()){
            cancelBtn.setTextColor(ThemeManager.getTheme(context).mButtonColor);
        }
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * For an editable alert, getText supplies the prefill; onResult gets button 1 with the trimmed
     * input or button 0 with null.
     */
    public static abstract class InputCallback {
        private String text;

        public String getText(){
            return text;
        }
        public abstract void onResult(AlertDialog dialog, int button, String input);
    }

    /**
     * Receives image taps, the confirmed code and answer (each "" when its row was absent), and
     * cancellation; only cancel has already dismissed the dialog.
     */
    public static abstract class VerifyCallback {
        public abstract void onImageClick(AlertDialog dialog);

        public abstract void onConfirm(AlertDialog dialog, String verifyCode, String questionAnswer);

        public abstract void onCancel(AlertDialog dialog);
    }

    /**
     * Collects the nine showAlert options with the same defaults as the short overloads:
     * cancelable, not editable, auto-dismiss. Unset button texts stay null and hide their buttons,
     * and an unset title shows the default title; setters return this for chaining.
     */
    public static class AlertBuilder {
        Context context;
        InputCallback callback;
        String title;
        boolean cancelable = true;
        String message;
        boolean editable = false;
        String positiveText;
        boolean autoDismiss = true;
        String negativeText;

        /**
         * Only an Activity is accepted as the context.
         */
        public AlertBuilder(Activity activity){
            context = activity;
        }

        public AlertBuilder setCallback(InputCallback callback) {
            this.callback = callback;
            return this;
        }

        public AlertBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertBuilder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public AlertBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public AlertBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public AlertBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }
    }

    /**
     * Reads the builder's fields at call time, so setter calls made afterwards don't change a
     * dialog already shown.
     */
    public static void showAlert(AlertBuilder builder) {
        showAlert(builder.context, builder.title, builder.message, builder.positiveText,
                builder.negativeText, builder.callback, builder.cancelable, builder.editable, builder.autoDismiss);
    }
}
