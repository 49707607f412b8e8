/*
 * Wraps an Android Dialog that shows a coordinate string and asks the user to type a value that
 * must be 3 to 9 characters long after trimming. The constructor inflates the layout, finds the
 * views, sets the coordinate text and wires both buttons, so show can be called right after
 * construction. A valid submit or a press of the cancel button hides the keyboard, cancels the
 * dialog and then tells the optional listener. The last submitted text stays readable through
 * getMKeyValue.
 */
package com.netease.cbg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ToastUtils;

public class MiBaoDialog {

    private Dialog dialog;
    private Activity activity;
    private MiBaoDialogListener listener;
    private TextView titleView;
    private TextView coordinateView;
    private EditText valueEdit;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Holds the trimmed text from the latest press of submit. It is stored before the length
     * check, so it can hold an entry that was rejected, and it stays null until submit is first
     * pressed.
     */
    private String keyValue = null;
    /**
     * Static hook shared by every instance. While it is null, each method runs its own body.
     */
    public static Thunder thunder;

    public MiBaoDialog(Activity activity, MiBaoDialogListener listener, String coordinate) {
        this.activity = activity;
        this.listener = listener;
        // The views must be found before setCoordinate and bindClickListeners run, because both
        // use them.
        dialog = new Dialog(this.activity, R.style.CbgDialog);
        dialog.setContentView(R.layout.mibao_dialog2);
        titleView = (TextView) dialog.findViewById(R.id.mibao_dialog_title);
        coordinateView = (TextView) dialog.findViewById(R.id.mibao_coordinate);
        valueEdit = (EditText) dialog.findViewById(R.id.mibao_value);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        submitButton = (Button) dialog.findViewById(R.id.submit);
        setCoordinate(coordinate);
        bindClickListeners();
    }

    public void show() {
        // When the thunder hook is set and ThunderUtil.canDrop accepts this call,
        // ThunderUtil.dropVoid runs in its place and the body below is skipped. Every method in
        // this file opens with the same guard under its own id.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2279))
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2279);
        else {
            // Any exception from showing the dialog or the keyboard is printed and swallowed, so
            // the caller never sees it.
            try {
                dialog.show();
                showKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTitle(String title) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{title}, argTypes, this, thunder, false, 2280)) {
                ThunderUtil.dropVoid(new Object[]{title}, argTypes, this, thunder, false, 2280);
                return;
            }
        }
        titleView.setText(title);
    }

    public void setCoordinate(String coordinate) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{coordinate}, argTypes, this, thunder, false, 2281)) {
                ThunderUtil.dropVoid(new Object[]{coordinate}, argTypes, this, thunder, false, 2281);
                return;
            }
        }
        // Semicolons become spaces, so "A1;B2;C3" shows as "A1 B2 C3". The constructor passes its
        // argument straight in, so a null coordinate throws a NullPointerException here.
        coordinateView.setText(coordinate.replaceAll(";", " "));
    }

    /**
     * Empties the input field. It leaves keyValue as it was.
     */
    public void clear() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2282))
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2282);
        else
            valueEdit.setText("");
    }

    public String getMKeyValue() {
        return keyValue;
    }

    private void bindClickListeners() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2283))
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2283);
        else {
            // The cancel button reports through onMiBaoDialogNegativeClick. No cancel listener is
            // set on the dialog, so closing it by other means reaches no listener.
            cancelButton.setOnClickListener(new View.OnClickListener() {

                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 2277)) {
                            ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 2277);
                            return;
                        }
                    }
                    // The keyboard is hidden before cancel because hideKeyboard reads the focused
                    // view from the dialog's window.
                    hideKeyboard();
                    dialog.cancel();
                    if (listener != null) listener.onMiBaoDialogNegativeClick();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 2278)) {
                            ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 2278);
                            return;
                        }
                    }
                    // The entry is trimmed before it is measured. For example, "  1234 " becomes
                    // "1234" with length 4 and is accepted. "12" (length 2) or a 10-character
                    // entry shows an error toast and leaves the dialog open.
                    keyValue = valueEdit.getText().toString().trim();
                    int length = keyValue.length();
                    if (length < 3 || length > 9) {
                        ToastUtils.show(activity, "输入错误");
                        return;
                    }
                    // As with cancel, the keyboard is hidden while the dialog's window still holds
                    // focus, and only then is the dialog cancelled.
                    hideKeyboard();
                    dialog.cancel();
                    if (listener != null) {
                        listener.onMiBaoDialogPositiveClick(keyValue);
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2284)) {
            return (boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2284);
        }
        // Returns false when there is no dialog instead of dereferencing it.
        return dialog != null && this.dialog.isShowing();
    }

    private void showKeyboard() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2285)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2285);
        } else {
            // Asks the input method to show for the edit field and also toggles it with
            // SHOW_FORCED. This runs right after dialog.show, in the same try block.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(valueEdit, 0);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    private void hideKeyboard() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2286)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2286);
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the view that currently has focus in the dialog to close the
        // keyboard.
        inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus()
                .getWindowToken(), 0);
    }

    /**
     * Callbacks for the two buttons. The positive callback receives only a value that passed the 3
     * to 9 length check.
     */
    public interface MiBaoDialogListener {

        void onMiBaoDialogPositiveClick(String keyValue);

        void onMiBaoDialogNegativeClick();
    }
}
