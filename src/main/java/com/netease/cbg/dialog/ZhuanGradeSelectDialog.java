/*
 * Shows a bottom dialog for choosing a range: a min and a max value from two spinners, plus a low
 * and a high grade typed into two text fields. The dialog is prefilled from a
 * ZhuanGradeConditionParser, which must be set before it is shown. Whenever either text field
 * changes, the hints are recomputed. Both hints are blank while both fields are empty; otherwise
 * they show the parser's min and max grade. Confirm hides the keyboard and dismisses the dialog
 * only when the registered listener's onConfirm returns true. The caller reads the entered values
 * back through the getters, which return raw spinner positions and raw text.
 */
package com.netease.cbg.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.netease.cbg.R;
import com.netease.cbg.adapter.ZhuanMenuAdapter;
import com.netease.cbg.conditionparser.ZhuanGradeConditionParser;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.BottomDialog;
import com.netease.cbgbase.common.SimpleTextWatcher;

public class ZhuanGradeSelectDialog extends BottomDialog {
    /**
     * When this is non-null, ThunderUtil.canDrop may short-circuit each method. Getters then
     * return the value produced by ThunderUtil.drop instead of reading the views.
     */
    public static Thunder thunder;
    private Spinner minSpinner;
    private Spinner maxSpinner;
    private EditText gradeLowEdit;
    private EditText gradeHighEdit;
    private OnConfirmListener confirmListener;
    /**
     * This is read in onCreate and in updateHints without a null check, so it must be set before
     * the dialog is shown.
     */
    private ZhuanGradeConditionParser conditionParser;

    public ZhuanGradeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ZhuanGradeSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ZhuanGradeSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1486)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1486);
                return;
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_grade_select);

        maxSpinner = findViewById(R.id.sp_zhuan_max);
        minSpinner = findViewById(R.id.sp_zhuan_min);
        gradeLowEdit = findViewById(R.id.et_grade_low);
        gradeHighEdit = findViewById(R.id.et_grade_high);

        ZhuanMenuAdapter minAdapter = new ZhuanMenuAdapter(getContext(), minSpinner);
        ZhuanMenuAdapter maxAdapter = new ZhuanMenuAdapter(getContext(), maxSpinner);
        // Both spinners get the same option list, so a position means the same option in either
        // spinner.
        minAdapter.setDatas(conditionParser.getZhuanSelections());
        maxAdapter.setDatas(conditionParser.getZhuanSelections());

        minSpinner.setAdapter(minAdapter);
        maxSpinner.setAdapter(maxAdapter);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1484)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1484);
                        return;
                    }
                }
                // With no listener set, confirm does nothing. With a listener set, a false return
                // keeps the dialog open, for example so the caller can reject an invalid range.
                if (confirmListener != null && confirmListener.onConfirm()) {
                    try {
                        // A failure while hiding the keyboard is caught and only printed, so the
                        // dismiss below still happens.
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ZhuanGradeSelectDialog.this.dismiss();
                }
            }
        });

        // The parser's min and max values are used directly as spinner positions, so they must be
        // valid indexes into getZhuanSelections.
        maxSpinner.setSelection(conditionParser.getMaxZhuan());
        minSpinner.setSelection(conditionParser.getMinZhuan());
        gradeLowEdit.setText(conditionParser.getGradeLow());
        gradeHighEdit.setText(conditionParser.getGradeHigh());
        // The hints are set once by hand here. The watchers are attached afterwards, so the
        // prefill setText calls above do not trigger them.
        updateHints(gradeLowEdit, gradeHighEdit);

        gradeHighEdit.addTextChangedListener(new MyTextWatcher());
        gradeLowEdit.addTextChangedListener(new MyTextWatcher());
    }

    private void hideKeyboard() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1487)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1487);
                return;
            }
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through both fields' window tokens, covering whichever field had
        // focus.
        inputMethodManager.hideSoftInputFromWindow(gradeHighEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(gradeLowEdit.getWindowToken(), 0);
    }

    public void setZhuanGradeConditionParser(ZhuanGradeConditionParser conditionParser) {
        this.conditionParser = conditionParser;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public String getGradeLow() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1488)) {
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1488);
            }
        }
        // If the field has not been created yet because onCreate has not run, the exception is
        // swallowed and an empty string is returned.
        String lowString = "";
        try {
            lowString = gradeLowEdit.getText().toString();
        } catch (Exception ignored) {
        }
        return lowString;
    }

    private void updateHints(EditText gradeLowEdit, EditText gradeHighEdit) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{EditText.class, EditText.class};
            if (ThunderUtil.canDrop(new Object[]{gradeLowEdit, gradeHighEdit}, argTypes, this, thunder, false, 1489)) {
                ThunderUtil.dropVoid(new Object[]{gradeLowEdit, gradeHighEdit}, argTypes, this, thunder, false, 1489);
                return;
            }
        }

        // For example, if both fields are empty, both hints become blank. If only the low field
        // holds text, both hints show the parser's min and max grade.
        if (TextUtils.isEmpty(gradeLowEdit.getText()) && TextUtils.isEmpty(gradeHighEdit.getText())) {
            gradeLowEdit.setHint("");
            gradeHighEdit.setHint("");
        } else {
            gradeLowEdit.setHint("" + conditionParser.getMinGrade());
            gradeHighEdit.setHint("" + conditionParser.getMaxGrade());
        }
    }

    public String getGradeHigh() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1490)) {
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1490);
            }
        }
        String highString = "";
        try {
            highString = gradeHighEdit.getText().toString();
        } catch (Exception ignored) {
        }
        return highString;
    }

    public int getZhuanMin() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1491)) {
                return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1491);
            }
        }
        // This returns the selected index, not the option's value. Unlike the text getters, it
        // throws if called before onCreate.
        return minSpinner.getSelectedItemPosition();
    }

    public int getZhuanMax() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1492)) {
                return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1492);
            }
        }
        return maxSpinner.getSelectedItemPosition();
    }

    public interface OnConfirmListener {
        /**
         * @return true 时关闭对话框
         */
        boolean onConfirm();
    }

    /**
     * An inner (non-static) class, so it reaches the dialog's fields. The private constructor
     * means only this dialog creates instances.
     */
    public class MyTextWatcher extends SimpleTextWatcher {
        public static Thunder thunder;

        private MyTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{Editable.class};
                if (ThunderUtil.canDrop(new Object[]{s}, argTypes, this, thunder, false, 1485)) {
                    ThunderUtil.dropVoid(new Object[]{s}, argTypes, this, thunder, false, 1485);
                    return;
                }
            }
            super.afterTextChanged(s);
            // The same watcher type is attached to both fields. A change in either one recomputes
            // both hints from the current text of both fields.
            updateHints(gradeLowEdit, gradeHighEdit);
        }
    }
}
