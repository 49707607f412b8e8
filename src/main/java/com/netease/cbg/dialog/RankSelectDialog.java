/*
 * Bottom dialog for picking a minimum from a spinner and typing a lower grade. Both inputs are
 * seeded from a ZhuanRankConditionParser, which has to be set before the dialog is created.
 * onCreate fills the spinner from the parser's selections, sets its starting position and text,
 * and wires up the confirm button and a text watcher. The caller reads the results back through
 * getZhuanMin and getGradeLow, and the return value of its OnConfirmListener decides whether the
 * dialog closes. A method body is skipped in favour of ThunderUtil.drop or dropVoid when its
 * class's static thunder field is set and ThunderUtil.canDrop returns true.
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
import com.netease.cbg.conditionparser.ZhuanRankConditionParser;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.BottomDialog;
import com.netease.cbgbase.common.SimpleTextWatcher;

public class RankSelectDialog extends BottomDialog {
    private Spinner zhuanSpinner;
    private EditText gradeLowEdit;
    private OnConfirmListener confirmListener;
    private ZhuanRankConditionParser conditionParser;
    /**
     * Runs updateHint on the grade field after every edit, so the hint follows whether the field
     * is empty.
     */
    public class MyTextWatcher extends SimpleTextWatcher {
        public static Thunder thunder;

        private MyTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{Editable.class};
                if (ThunderUtil.canDrop(new Object[]{s}, argTypes, this, thunder, false, 1453)) {
                    ThunderUtil.dropVoid(new Object[]{s}, argTypes, this, thunder, false, 1453);
                    return;
                }
            }
            super.afterTextChanged(s);
            updateHint(gradeLowEdit);
        }
    }

    public RankSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RankSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RankSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1454)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1454);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grade_select);
        findViewById(R.id.ll_shangxian).setVisibility(View.GONE);
        zhuanSpinner = findViewById(R.id.sp_zhuan_min);
        gradeLowEdit = findViewById(R.id.et_grade_low);

        ZhuanMenuAdapter zhuanAdapter = new ZhuanMenuAdapter(getContext(), zhuanSpinner);
        // conditionParser is used here without a null check, so setZhuanRankConditionParser has to
        // be called before the dialog is shown.
        zhuanAdapter.setDatas(conditionParser.getZhuanSelections());
        zhuanSpinner.setAdapter(zhuanAdapter);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1452)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1452);
                        return;
                    }
                }
                // With no listener, or when onConfirm returns false, nothing happens and the
                // dialog stays open. Only a true result hides the keyboard and dismisses.
                if (confirmListener != null) {
                    if (confirmListener.onConfirm()) {
                        // hideKeyboard uses gradeLowEdit's window token, and it is called here
                        // before dismiss.
                        hideKeyboard();
                        dismiss();
                    }
                }
            }
        });

        zhuanSpinner.setSelection(conditionParser.getMinZhuan());
        gradeLowEdit.setText(conditionParser.getGradeLow());
        // The watcher is added only after setText, so seeding the text does not pass through it.
        // That is why updateHint is called once here directly.
        updateHint(gradeLowEdit);
        gradeLowEdit.addTextChangedListener(new MyTextWatcher());
    }

    private void hideKeyboard() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1455)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1455);
        } else {
            try {
                // Any exception is caught and printed, so a failure to hide the keyboard does not
                // stop the confirm flow from dismissing.
                InputMethodManager inputMethodManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                inputMethodManager.hideSoftInputFromWindow(gradeLowEdit.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setZhuanRankConditionParser(ZhuanRankConditionParser parser) {
        conditionParser = parser;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Returning true lets the confirm button hide the keyboard and dismiss the dialog. Returning
     * false keeps the dialog open.
     */
    public interface OnConfirmListener {
        boolean onConfirm();
    }

    public String getGradeLow() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1456)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1456);
        } else {
            String gradeLow = "";
            // Before onCreate, gradeLowEdit is null. The exception is swallowed and an empty
            // string is returned.
            try {
                gradeLow = gradeLowEdit.getText().toString();
            } catch (Exception e) {
                // Ignored
            }
            return gradeLow;
        }
    }

    private void updateHint(EditText editText) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{EditText.class};
            if (ThunderUtil.canDrop(new Object[]{editText}, argTypes, this, thunder, false, 1457)) {
                ThunderUtil.dropVoid(new Object[]{editText}, argTypes, this, thunder, false, 1457);
                return;
            }
        }
        // An empty field gets an empty hint. Otherwise the hint is the parser's minimum grade as
        // text, so 60 becomes "60".
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setHint("");
        } else {
            editText.setHint("" + conditionParser.getMinGrade());
        }
    }

    public int getZhuanMin() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1458)) {
            return (int) (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1458);
        } else {
            // Returns the spinner's position, not an item value, which matches the indices of
            // getZhuanSelections and the getMinZhuan value used to seed it.
            return zhuanSpinner.getSelectedItemPosition();
        }
    }

    public static Thunder thunder;
}
