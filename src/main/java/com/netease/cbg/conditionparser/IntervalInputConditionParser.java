/*
 * Backs a search condition entered as a numeric range in two text boxes. The low and high text are
 * stored in the condition's extra values under two keys, which default to the keyword plus "_min"
 * and "_max". getConditionView binds a row: it swaps the row's text watchers for this parser's
 * own, fills the boxes from the stored values and sets the hints from the subclass's min and max.
 * Each edit goes through a watcher that refreshes the hints and then writes or removes the stored
 * value. checkValid and setQueryParam read those values back and use the subclass bounds for blank
 * boxes. Before running its body, each method offers the call to the static thunder hook.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.viewholder.IntervalInputConditionHolder;
import com.netease.cbgbase.common.SimpleTextWatcher;

import java.util.Map;

/**
 * Subclasses supply the bounds and the rule for an acceptable pair. They may also change the key
 * names and how the query parameters are written.
 */
public abstract class IntervalInputConditionParser extends ConditionParser {
    protected boolean useDefault;

    /**
     * Set once in the constructor. The same names are used for the stored extra values and for the
     * query parameters, so editing and querying stay in step.
     */
    private String lowKey;
    private String highKey;
    protected String mKeyWord;

    /**
     * Kept as a field so that the same instance can be found through the EditText tag and removed
     * when the row is rebound to another parser.
     */
    private _MyTextWatcher lowWatcher = new _MyTextWatcher() {
        public static Thunder thunder;

        @Override
        public void afterTextChanged(Editable editable) {
            // When the static thunder hook is set and ThunderUtil.canDrop accepts the call,
            // ThunderUtil handles it and the body is skipped. Every method below opens with the
            // same guard.
            if (thunder != null) {
                Class[] cs = {Editable.class};
                if (ThunderUtil.canDrop(new Object[]{editable}, cs, this, thunder, false, 1266)) {
                    ThunderUtil.dropVoid(new Object[]{editable}, cs, this, thunder, false, 1266);
                    return;
                }
            }
            // The superclass refreshes the hints first, and then the text is stored. Clearing the
            // box removes the key.
            super.afterTextChanged(editable);
            setLow(editable.toString());
        }
    };

    private _MyTextWatcher highWatcher = new _MyTextWatcher() {
        public static Thunder thunder;

        @Override
        public void afterTextChanged(Editable editable) {
            if (thunder != null) {
                Class[] cs = {Editable.class};
                if (ThunderUtil.canDrop(new Object[]{editable}, cs, this, thunder, false, 1267)) {
                    ThunderUtil.dropVoid(new Object[]{editable}, cs, this, thunder, false, 1267);
                    return;
                }
            }
            super.afterTextChanged(editable);
            setHigh(editable.toString());
        }
    };

    /**
     * The max is shown as the high hint, and it replaces a blank or unparsable high value.
     */
    protected abstract int getIntervalMax();

    /**
     * The min is shown as the low hint, and it replaces a blank or unparsable low value.
     */
    protected abstract int getIntervalMin();

    /**
     * Receives values that are already parsed, with defaults applied, and decides whether the
     * range is acceptable.
     */
    protected abstract boolean checkInterval(int low, int high);

    /**
     * mKeyWord must be assigned before the key getters are called, because the default keys are
     * built from it. Overrides of those getters run during this superclass constructor, before any
     * subclass fields are initialised.
     */
    public IntervalInputConditionParser(Condition condition) {
        super(condition);
        mKeyWord = condition.getKeyword();
        // optBoolean gives false when "use_default" is absent.
        useDefault = condition.getExtraConfigs().optBoolean("use_default");

        lowKey = getIntervalLowKey();
        highKey = getIntervalHighKey();
    }

    @Override
    public ConditionViewType getViewType() {
        return ConditionViewType.INTERVAL_INPUT;
    }

    @Override
    public View getConditionView(Context context, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {Context.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{context, convertView, parent}, cs, this, thunder, false, 1269)) {
                return (View) ThunderUtil.drop(new Object[]{context, convertView, parent}, cs, this, thunder, false, 1269);
            }
        }
        IntervalInputConditionHolder conditionHolder;
        // For a new row, the layout is inflated and its holder is saved as a tag keyed by the
        // layout id, so a reused view can find the holder again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_condition_interval_input, parent, false);
            conditionHolder = new IntervalInputConditionHolder(convertView);
            convertView.setTag(R.layout.list_item_condition_interval_input, conditionHolder);
        } else {
            // On a reused row, the watchers attached by the previous bind are saved as each
            // EditText's plain tag. Removing them stops an earlier parser from writing this row's
            // edits into its own condition.
            conditionHolder = (IntervalInputConditionHolder) convertView.getTag(R.layout.list_item_condition_interval_input);
            TextWatcher tmp = (TextWatcher) conditionHolder.etLow.getTag();
            conditionHolder.etLow.removeTextChangedListener(tmp);
            tmp = (TextWatcher) conditionHolder.etHigh.getTag();
            conditionHolder.etHigh.removeTextChangedListener(tmp);
        }
        // Watchers are attached before setText, so the setText calls below fire them and store the
        // same values again. At that moment the watchers' conditionHolder may still be null or an
        // older row, which is why the hints are also set explicitly after the assignment.
        conditionHolder.etLow.addTextChangedListener(lowWatcher);
        conditionHolder.etLow.setTag(lowWatcher);
        conditionHolder.etHigh.addTextChangedListener(highWatcher);
        conditionHolder.etHigh.setTag(highWatcher);
        conditionHolder.name.setText(mCondition.name);
        String[] values = getIntervalValues();
        conditionHolder.etLow.setText(values[0]);
        conditionHolder.etHigh.setText(values[1]);
        lowWatcher.conditionHolder = conditionHolder;
        highWatcher.conditionHolder = conditionHolder;
        updateHints(conditionHolder.etLow, conditionHolder.etHigh);
        // Both boxes forward their focus changes to the same view as a window focus change.
        conditionHolder.etHigh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static Thunder thunder;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (thunder != null) {
                    Class[] cs = {View.class, boolean.class};
                    if (ThunderUtil.canDrop(new Object[]{v, new Boolean(hasFocus)}, cs, this, thunder, false, 1264)) {
                        ThunderUtil.dropVoid(new Object[]{v, new Boolean(hasFocus)}, cs, this, thunder, false, 1264);
                        return;
                    }
                }
                v.dispatchWindowFocusChanged(hasFocus);
            }
        });
        conditionHolder.etLow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static Thunder thunder;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (thunder != null) {
                    Class[] cs = {View.class, boolean.class};
                    if (ThunderUtil.canDrop(new Object[]{v, new Boolean(hasFocus)}, cs, this, thunder, false, 1265)) {
                        ThunderUtil.dropVoid(new Object[]{v, new Boolean(hasFocus)}, cs, this, thunder, false, 1265);
                        return;
                    }
                }
                v.dispatchWindowFocusChanged(hasFocus);
            }
        });
        return convertView;
    }

    /**
     * The parameters are the low and high boxes. With min 0 and max 100, the hints read "0" and
     * "100".
     */
    private void updateHints(EditText lowWatcher, EditText highWatcher) {
        if (thunder != null) {
            Class[] cs = {EditText.class, EditText.class};
            if (ThunderUtil.canDrop(new Object[]{lowWatcher, highWatcher}, cs, this, thunder, false, 1270)) {
                ThunderUtil.dropVoid(new Object[]{lowWatcher, highWatcher}, cs, this, thunder, false, 1270);
                return;
            }
        }
        lowWatcher.setHint(getIntervalMin() + "");
        highWatcher.setHint(getIntervalMax() + "");
    }

    /**
     * Returns {low, high} as stored text, using "" for an absent key. Index 0 is always low and
     * index 1 is always high.
     */
    private String[] getIntervalValues() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1271)) {
            return (String[]) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1271);
        }
        return new String[]{
                mCondition.getExtraValues().optString(lowKey, ""),
                mCondition.getExtraValues().optString(highKey, "")
        };
    }

    /**
     * Passing empty strings removes both stored keys through setLow and setHigh.
     */
    @Override
    public void reset() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1272)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1272);
            return;
        }
        super.reset();
        setHighValues("", "");
    }

    /**
     * Null or empty input removes the key, so readers treat a cleared box the same as one never
     * filled. Text is stored without checking that it is a number. If put throws, the exception is
     * printed and the previous value is kept.
     */
    public void setLow(String low) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{low}, cs, this, thunder, false, 1273)) {
                ThunderUtil.dropVoid(new Object[]{low}, cs, this, thunder, false, 1273);
                return;
            }
        }
        if (TextUtils.isEmpty(low)) {
            mCondition.getExtraValues().remove(lowKey);
        } else {
            try {
                mCondition.getExtraValues().put(lowKey, "" + low);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as setLow, but for the high key.
     */
    public void setHigh(String high) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{high}, cs, this, thunder, false, 1274)) {
                ThunderUtil.dropVoid(new Object[]{high}, cs, this, thunder, false, 1274);
                return;
            }
        }
        if (TextUtils.isEmpty(high)) {
            mCondition.getExtraValues().remove(highKey);
        } else {
            try {
                mCondition.getExtraValues().put(highKey, "" + high);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setHighValues(String low, String high) {
        if (thunder != null) {
            Class[] cs = {String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{low, high}, cs, this, thunder, false, 1275)) {
                ThunderUtil.dropVoid(new Object[]{low, high}, cs, this, thunder, false, 1275);
                return;
            }
        }
        setLow(low);
        setHigh(high);
    }

    /**
     * Both blank counts as valid, meaning no filter. Otherwise each blank or unparsable side takes
     * its bound. For example, with min 0 and max 100, low "20" and a blank high become
     * checkInterval(20, 100).
     */
    @Override
    public boolean checkValid() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1276)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1276);
        }
        String[] values = getIntervalValues();
        return (TextUtils.isEmpty(values[1]) && TextUtils.isEmpty(values[0])) || checkInterval(parseIntOrDefault(values[0], getIntervalMin()), parseIntOrDefault(values[1], getIntervalMax()));
    }

    /**
     * Nothing is written when both boxes are blank, unless the condition asks to use the defaults
     * when empty. In that case the pair (min, max) is sent.
     */
    @Override
    public void setQueryParam(Map<String, String> params) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, cs, this, thunder, false, 1277)) {
                ThunderUtil.dropVoid(new Object[]{params}, cs, this, thunder, false, 1277);
                return;
            }
        }
        String[] values = getIntervalValues();
        if (mCondition.isUseDefaultWhenEmpty() || !(TextUtils.isEmpty(values[1]) && TextUtils.isEmpty(values[0]))) {
            int low = parseIntOrDefault(values[0], getIntervalMin());
            int high = parseIntOrDefault(values[1], getIntervalMax());
            // A negative value on either side writes neither parameter. For example, a low of "-5"
            // parses to -5 and skips both keys, and so does a negative subclass minimum used for a
            // blank box.
            if (low < 0 || high < 0) {
                return;
            }
            setQueryParam(params, low, high);
        }
    }

    /**
     * Integer.valueOf throws for text such as "abc" or "99999999999" that is beyond int range. The
     * error is printed and the default is returned.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        if (thunder != null) {
            Class[] cs = {String.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{value, new Integer(defaultValue)}, cs, this, thunder, false, 1278)) {
                return (Integer) ThunderUtil.drop(new Object[]{value, new Integer(defaultValue)}, cs, this, thunder, false, 1278);
            }
        }
        int val = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                val = Integer.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * By default, both numbers are written as decimal strings under the storage keys. Subclasses
     * can override this to map or drop them.
     */
    protected void setQueryParam(Map<String, String> params, int low, int high) {
        if (thunder != null) {
            Class[] cs = {Map.class, int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{params, new Integer(low), new Integer(high)}, cs, this, thunder, false, 1279)) {
                ThunderUtil.dropVoid(new Object[]{params, new Integer(low), new Integer(high)}, cs, this, thunder, false, 1279);
                return;
            }
        }
        params.put(lowKey, "" + low);
        params.put(highKey, "" + high);
    }

    /**
     * Shared base for both watchers. getConditionView sets conditionHolder, and until the first
     * bind it is null, so the hint refresh is skipped.
     */
    public abstract class _MyTextWatcher extends SimpleTextWatcher {
        public static Thunder thunder;
        public IntervalInputConditionHolder conditionHolder;

        @Override
        public void afterTextChanged(Editable editable) {
            if (thunder != null) {
                Class[] cs = {Editable.class};
                if (ThunderUtil.canDrop(new Object[]{editable}, cs, this, thunder, false, 1268)) {
                    ThunderUtil.dropVoid(new Object[]{editable}, cs, this, thunder, false, 1268);
                    return;
                }
            }
            if (conditionHolder != null) {
                updateHints(conditionHolder.etLow, conditionHolder.etHigh);
            }
        }
    }

    /**
     * For example, keyword "level" gives "level_min". This is called from the constructor, so an
     * override must not rely on subclass state.
     */
    protected String getIntervalLowKey() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1280)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1280);
        }
        return mKeyWord + "_min";
    }

    protected String getIntervalHighKey() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1281)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1281);
        }
        return mKeyWord + "_max";
    }

    /**
     * A single static hook shared by every instance. Each method guard reads it.
     */
    public static Thunder thunder;
}
