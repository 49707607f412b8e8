/*
 * Implements a search condition that pairs a dropdown of options with a numeric text box. The
 * constructor parses the JSON args into Config and copies each option's label for the spinner.
 * onCreateView inflates one of two layouts by mViewType and pushes mSelectPosition and mEditString
 * back into the widgets. The two listeners keep those fields current and fire change
 * notifications. getArgs, setArgs, checkArgs and getValueDesc work on the fields alone, so they
 * also run before any view exists.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 内部嵌套输入框的单选条件
 */
public class SingleSelectInputInnerCondition extends BaseCondition {
    private Config mConfig;

    /**
     * Labels are kept in the same order as mConfig.options, so a spinner position is also an index
     * into the options.
     */
    private List<String> mLabels = new ArrayList<>();

    private TextView mTxtSelectLabel;
    private AppCompatSpinner mSpinnerSelect;
    private EditText mEditTxtInput;

    /**
     * Index into mConfig.options; 0 means the first option. getArgs and getValueDesc index with
     * it, so options must not be empty.
     */
    private int mSelectPosition = 0;
    /**
     * Raw text of the input box; null or empty means the condition adds nothing to the query.
     */
    private String mEditString;


    public SingleSelectInputInnerCondition(ConditionFactory factory, Context context, JSONObject args) {
        super(factory, context, args);

        // initData iterates options directly, so the JSON must contain an options array.
        mConfig = JsonUtil.parse(args.toString(), SingleSelectInputInnerCondition.Config.class);

        initData();
    }

    private void initData() {
        for (GridButtonChecker.CheckOption option : mConfig.options) {
            mLabels.add(option.label);
        }
    }


    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View contentView;
        // View type 2 also selects the popup background, the low-API offset and the highlighted
        // dropdown row further down.
        if (mViewType == 2) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.con_condition_single_select_input_new, parent, false);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.con_condition_single_select_input, parent, false);
        }

        mTxtSelectLabel = (TextView) contentView.findViewById(R.id.txt_select_label);

        if (TextUtils.isEmpty(mConfig.select_label)) {
            mTxtSelectLabel.setVisibility(View.GONE);
        } else {
            mTxtSelectLabel.setText(mConfig.select_label);
            mTxtSelectLabel.setVisibility(View.VISIBLE);
        }

        TextView txtInputLabel = (TextView) contentView.findViewById(R.id.txt_input_label);
        txtInputLabel.setText(mConfig.input_label);
        TextView txtInputLabelAddition = (TextView) contentView.findViewById(R.id.txt_input_label_addition);
        txtInputLabelAddition.setText(mConfig.input_label_addition);
        TextView tvSymbol = (TextView) contentView.findViewById(R.id.tv_input_symbol);

        // Falls back to ≥ when the JSON sets range_label to an empty string, overriding the Config
        // default.
        tvSymbol.setText(TextUtils.isEmpty(mConfig.range_label) ? "≥" : mConfig.range_label);

        mEditTxtInput = (EditText) contentView.findViewById(R.id.edit_txt_input);
        mSpinnerSelect = (AppCompatSpinner) contentView.findViewById(R.id.spinner_select);
        mEditTxtInput.setHint(mConfig.hint);
        // Listeners are attached before the stored text is restored below, so that setText also
        // runs through the watcher and notifies.
        initEvents();

        myAdapter.setDatas(mLabels);

        mSpinnerSelect.setAdapter(myAdapter);

        if (mViewType == 2) {
            mSpinnerSelect.setPopupBackgroundResource(R.drawable.con_bg_single_select_item_list);
            // On API 23 and lower the dropdown is pushed down by one item height plus 10 px.
            if (Build.VERSION.SDK_INT <= 23) {
                mSpinnerSelect.setDropDownVerticalOffset(ResourceUtil.getDimensionPixelSize(R.dimen.con_text_item_height) + 10);
            }
        }else{
            mSpinnerSelect.setPopupBackgroundResource(R.drawable.con_ic_bg_spinner_dropdown);
        }

        // Returning false lets the spinner still handle the touch and open its popup; the relayout
        // runs 250 ms later.
        mSpinnerSelect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSpinnerSelect.requestLayout();
                    }
                },250);
                return false;
            }
        });

        // Position 0 is what the adapter shows by default, so only a later position needs
        // restoring.
        if (mSelectPosition > 0) {
            mSpinnerSelect.setSelection(mSelectPosition);
        }

        if (!TextUtils.isEmpty(mEditString)) {
            mEditTxtInput.setText(mEditString);
        }

        return contentView;
    }

    @Override
    public JSONObject getArgs() {
        String selectValue = mConfig.options.get(mSelectPosition).value;

        JSONObject jsonObject = null;
        // Without input text the method returns null, and no args are produced.
        if (!TextUtils.isEmpty(mEditString)) {
            jsonObject = new JSONObject();
            int value;
            try {
                if (TextUtils.isEmpty(mConfig.select_key)) {
                    jsonObject.put(selectValue, mEditString);
                } else {
                    // select_key 与 input_key 相同时，下拉值与输入值相加后放在同一个字段中
                    if (TextUtils.equals(mConfig.select_key, mConfig.input_key)) {
                        // Example: option value "1000" and input "25" give input_key: 1025. If
                        // either string is not an integer, the exception is caught and an empty
                        // object is returned.
                        value = Integer.parseInt(mEditString) + Integer.parseInt(selectValue);
                        jsonObject.put(mConfig.input_key, value);
                    } else {
                        jsonObject.put(mConfig.select_key, selectValue);
                        jsonObject.put(mConfig.input_key, mEditString);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    @Override
    public void resetArgs() {
        // Fields are cleared first so the state resets even when no view has been created yet.
        mSelectPosition = 0;
        mEditString = "";
        if (!checkViewCreated()) {
            return;
        }

        setSelection(0);
        // Clearing the text re-enters afterTextChanged, which stores "" and notifies.
        mEditTxtInput.setText("");
    }

    private void setSelection(int selection) {
        mSpinnerSelect.setSelection(selection);
    }

    /**
     * 监听器
     */
    private void initEvents() {

        mSpinnerSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                notifyValueChanged();
                checkDependOnCondition();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mEditTxtInput.addTextChangedListener(new SimpleTextWatcher() {


            @Override
            public void afterTextChanged(Editable s) {
                // When max > 0, a larger number is replaced by max, e.g. max 99 and "150" become
                // "99". The return skips storing because that setText re-enters this watcher,
                // which then stores the clamped text. Text that is not a number is stored as typed
                // and later rejected by checkArgs.
                if (!TextUtils.isEmpty(mEditTxtInput.getText())){
                    try{
                        if (mConfig.max > 0) {
                            if (Double.parseDouble(mEditTxtInput.getText().toString().trim()) > mConfig.max) {
                                mEditTxtInput.setText(String.valueOf(mConfig.max));
                                mEditTxtInput.setSelection(mEditTxtInput.getText().length());
                                return;
                            }
                        }
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                mEditString = s.toString();

                notifyValueChanged();
                checkDependOnCondition();
            }
        });
    }

    // 检查是否需要联动
    private void checkDependOnCondition() {
        // Linked conditions are only updated while the input box holds text.
        if (TextUtils.isEmpty(mEditTxtInput.getText())) {
            return;
        }

        try {
            // The selected option's depend_on_args is a JSON string. It is forwarded only for view
            // type 1 and only when it is non-empty; parse errors are caught and printed.
            String dependOnArgs = mConfig.options.get(mSelectPosition).depend_on_args;

            if (!TextUtils.isEmpty(dependOnArgs) && mViewType == 1) {
                JSONObject inputJson = new JSONObject(dependOnArgs);

                if (!JsonUtil.checkEmpty(inputJson)) {
                    notifyDependOnValueChanged(inputJson);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean checkArgs() {
        // Empty input counts as valid. Input must parse as an int, so "12.5" passes the watcher's
        // double check but fails here with a toast.
        if (!TextUtils.isEmpty(mEditString)) {
            int value = 0;
            try {
                value = Integer.valueOf(mEditString);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("输入内容错误");
                return false;
            }
            // The range check applies only when max is positive.
            if (mConfig.max > 0 && value > mConfig.max) {
                showToast("不能大于" + mConfig.max);
                return false;
            }
        }
        return true;
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args == null) {
            return;
        }

        // 未配置select_key时，以选项的value作为key
        if (TextUtils.isEmpty(mConfig.select_key)) {
            // The first option whose value appears as a key in args wins; its position and text
            // are stored. Widgets are updated only if the view exists.
            for (int i = 0; i < mConfig.options.size(); i++) {
                String key = mConfig.options.get(i).value;
                if (args.has(key)) {
                    mSelectPosition = i;
                    mEditString = args.optString(key);

                    if (!checkViewCreated()) {
                        return;
                    }

                    setSelection(i);
                    mEditTxtInput.setText(mEditString);
                    return;
                }
            }

            // If no option value is a key, the current state is left unchanged.
            return;
        }

        // optString yields "" for a missing key, which the has() checks below guard against using.
        String selectValue = args.optString(mConfig.select_key);
        String inputValue = args.optString(mConfig.input_key);

        // 两个key相同时，按max的位数把合并的值拆回下拉值和输入值
        if (TextUtils.equals(mConfig.select_key, mConfig.input_key)) {
            try{
                int scoreValue = Integer.parseInt(selectValue);
                // This reverses the sum from getArgs using the digit count of max. With max 99,
                // mod is 100, so 1025 splits into select "1000" and input "25". If max is 0, mod
                // is 10. If parsing fails, both values stay as read.
                int mod = (int)Math.pow(10, String.valueOf(mConfig.max).length());
                selectValue = String.valueOf(scoreValue - scoreValue%mod);
                inputValue = String.valueOf(scoreValue%mod);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (args.has(mConfig.select_key)) {
            // A select value that matches no option leaves the current position untouched.
            int index = getSelectIndexByValue(selectValue);
            if (index != -1) {
                mSelectPosition = index;

                if (checkViewCreated()) {
                    setSelection(index);
                }
            }
        }

        // 设置编辑框中的值
        if (args.has(mConfig.input_key)) {
            mEditString = inputValue;

            if (!checkViewCreated()) {
                return;
            }

            mEditTxtInput.setText(mEditString);
        }
    }

    /**
     * Linear scan returning the first option with an equal value, or -1; options with a null value
     * are skipped.
     */
    private int getSelectIndexByValue(String value) {
        for (int i = 0; i < mConfig.options.size(); i++) {
            String optionValue = mConfig.options.get(i).value;
            if (optionValue != null && optionValue.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public List<String> getValueDescList() {
        String desc = getValueDesc();
        List<String> list;
        if (TextUtils.isEmpty(desc)) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
            list.add(desc);
        }
        return list;
    }

    @Override
    public String getValueDesc() {
        // Concatenates the selected label, input_label, range_label, the text and the addition,
        // skipping empty parts, with no separators. For example "A", "score", "≥", "80" and null
        // give "Ascore≥80".
        return TextUtils.isEmpty(mEditString) ? "" : joinStr(mLabels.get(mSelectPosition), mConfig.input_label, mConfig.range_label, mEditString, mConfig.input_label_addition);
    }

    /**
     * A null varargs array yields an empty string.
     */
    private String joinStr(String... strings){
        if (strings == null){
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String string : strings){
            if (!TextUtils.isEmpty(string)){
                stringBuilder.append(string);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Fields are filled by name from the condition's JSON. A positive max enables both clamping in
     * the watcher and the check in checkArgs.
     */
    public static class Config extends BaseConfig {
        public String select_label;// 下拉框左侧的文字
        public String input_label = "";// 输入框文本实际表示的含义
        public String range_label = "≥";// 输入框实际表示含义中使用到的符号
        public String input_label_addition;// 输入框后的文字
        public String hint;
        public int max;
        public int min;
        public boolean auto_fix;
        public List<GridButtonChecker.CheckOption> options;
        public String select_key;  // 下拉选择对应的key；若select_key = input_key，则最终的结果 = select_value + input_value。
        public String input_key;

    }


    /**
     * Feeds the option labels to the spinner: getView draws the closed spinner and getDropDownView
     * draws each popup row.
     */
    AbsListAdapter<String> myAdapter = new AbsListAdapter<String>(mContext){


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when Android passes a convertView; otherwise one is inflated without
            // a parent.
            if (convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.con_item_spinner_dropdown_condition,null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_label);
            View view = convertView.findViewById(R.id.view_divider);
            // Every row except the last shows a divider.
            if (position != mDatas.size()-1){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
            // In view type 2 the currently selected row is tinted with the primary color and the
            // rest use the normal text color.
            if (mViewType == 2) {
                if (position == mSelectPosition) {
                    textView.setTextColor(ResourceUtil.getColor(R.color.con_colorPrimary));
                } else {
                    textView.setTextColor(ResourceUtil.getColor(R.color.con_textColor));
                }
            }
            textView.setText(getItem(position));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.con_item_spinner_view,null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.txt_name);
            textView.setText(getItem(position));
            return convertView;
        }
    };
}
