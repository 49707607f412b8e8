/*
 * Models one search-filter condition read from a JSON config, holding its current value, default,
 * extra values and an optional related condition. parse fills the fields from the config and
 * starts the value at the default, and parseList does the same for each array element. A
 * ConditionParser is built lazily from this condition on first use; every setter that changes the
 * value or extras reloads that parser and then notifies registered listeners. setRelateCondition
 * subscribes to another condition so that its changes reach this condition's parser through
 * onRelateChange. Instances also cross component boundaries as a Parcelable, whose read and write
 * orders must match field by field.
 */
package com.netease.cbg.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.cbg.conditionparser.ConditionManager;
import com.netease.cbg.conditionparser.ConditionParser;
import com.netease.cbg.conditionparser.ConditionParserHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition implements Parcelable {
    /**
     * When this static hook is non-null, each guarded method passes its arguments, their types and
     * a per-method number to ThunderUtil.canDrop; if that returns true, the result comes from
     * ThunderUtil.drop or dropVoid and the method's own body is skipped. When it is null, every
     * body runs as written.
     */
    public static Thunder thunder;

    private String value;
    private String defaultValue;
    public String name;
    public String type;
    private String keyword;
    private String identifier;
    private boolean useDefaultWhenEmpty;
    /**
     * Runtime extra state, replaced by setExtraValues, setValue(Condition) and reset, unlike
     * extraConfigs below, which is taken once from the "extras" key of the config.
     */
    private JSONObject extraValues;
    private JSONObject extraConfigs;
    private JSONObject jsonConfig;
    /**
     * Raw config text; a leading "@" makes getSelections resolve the remainder through
     * ConditionManager.
     */
    private String selections;
    @Deprecated
    private String relateKeyword;
    /**
     * getRelateIdentifier falls back to relateKeyword only when this is empty.
     */
    private String relateIdentifier;
    private boolean isHide;

    /**
     * Set only through the setter; neither parse nor the Parcel code touches it, so a copy rebuilt
     * from a Parcel starts with null here.
     */
    private OverAllSearchKind overAllSearchKind;
    private Condition relateCondition;

    /**
     * Called in registration order by notifyChanged; duplicates are kept, and this list is not
     * parcelled.
     */
    private List<OnConditionChangeListener> onChangeListeners = new ArrayList<>();

    public Condition() {

    }

    /**
     * Any element that is not an object or lacks "name" or "type" makes the whole call throw
     * JSONException, with no partial list; "[]" yields an empty list.
     */
    public static List<Condition> parseList(String json) throws JSONException {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{json}, cs, null, thunder, true, 1779)) {
                return (List) ThunderUtil.drop(new Object[]{json}, cs, null, thunder, true, 1779);
            }
        }
        JSONArray jsonArray = new JSONArray(json);
        List<Condition> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(parse(jsonArray.getJSONObject(i)));
        }
        return result;
    }

    public static Condition parse(JSONObject config) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{config}, cs, null, thunder, true, 1780)) {
                return (Condition) ThunderUtil.drop(new Object[]{config}, cs, null, thunder, true, 1780);
            }
        }
        // The same object is kept as jsonConfig, so getJsonConfig returns the config as it stands
        // after this call.
        JsonUtil.clearNull(config);
        Condition result = new Condition();
        result.jsonConfig = config;
        // name and type use getString, so a missing key throws; the other keys use opt methods and
        // fall back to "", false or null.
        result.name = config.getString("name");
        result.type = config.getString("type");

        result.defaultValue = config.optString("default_value");
        result.keyword = config.optString("keyword");
        result.identifier = config.optString("identifier");
        result.selections = config.optString("selections");
        result.useDefaultWhenEmpty = config.optBoolean("use_default_when_empty");
        result.extraConfigs = config.optJSONObject("extras");

        result.relateKeyword = config.optString("relate_keyword");
        result.relateIdentifier = config.optString("relate_identifier");
        result.isHide = config.optBoolean("hide");

        // Until a setter runs, getValue sees the default; for example, default_value "0" gives
        // value "0".
        result.value = result.defaultValue;

        return result;
    }

    /**
     * The creator carries its own static hook, separate from the outer class field.
     */
    public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
        public static Thunder thunder;

        @Override
        public Condition createFromParcel(Parcel source) {
            if (thunder != null) {
                Class[] cs = {Parcel.class};
                if (ThunderUtil.canDrop(new Object[]{source}, cs, this, thunder, false, 1773)) {
                    return (Condition) ThunderUtil.drop(new Object[]{source}, cs, this, thunder, false, 1773);
                }
            }
            return new Condition(source);
        }

        @Override
        public Condition[] newArray(int size) {
            if (thunder != null) {
                Class[] cs = {int.class};
                if (ThunderUtil.canDrop(new Object[]{size}, cs, this, thunder, false, 1774)) {
                    return (Condition[]) ThunderUtil.drop(new Object[]{size}, cs, this, thunder, false, 1774);
                }
            }
            return new Condition[size];
        }
    };

    /**
     * The read order must mirror writeToParcel exactly: nine strings, two flag bytes, three JSON
     * strings, then the nested condition. Field initializers still run, so the copy gets an empty
     * listener list and a new lazy parser, and no listener is registered on the restored
     * relateCondition.
     */
    protected Condition(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.value = in.readString();
        this.defaultValue = in.readString();
        this.keyword = in.readString();
        this.identifier = in.readString();
        this.selections = in.readString();
        this.relateKeyword = in.readString();
        this.relateIdentifier = in.readString();
        // Only the byte 1 reads as true; any other value reads as false.
        this.useDefaultWhenEmpty = in.readByte() == 1;
        this.isHide = in.readByte() == 1;
        this.extraValues = readJsonObject(in);
        this.extraConfigs = readJsonObject(in);
        this.jsonConfig = readJsonObject(in);
        this.relateCondition = in.readParcelable(Condition.class.getClassLoader());
    }

    /**
     * Returns null for a null or empty string and, after printing the stack trace, for malformed
     * JSON.
     */
    private JSONObject readJsonObject(Parcel in) {
        if (thunder != null) {
            Class[] cs = {Parcel.class};
            if (ThunderUtil.canDrop(new Object[]{in}, cs, this, thunder, false, 1776)) {
                return (JSONObject) ThunderUtil.drop(new Object[]{in}, cs, this, thunder, false, 1776);
            }
        }
        // Because writeJsonObject writes "{}" for a null object, a null field comes back from a
        // round trip as an empty JSONObject rather than null.
        String s = in.readString();
        if (!TextUtils.isEmpty(s)) {
            try {
                return new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class[] cs = {Parcel.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{dest, flags}, cs, this, thunder, false, 1778)) {
                ThunderUtil.dropVoid(new Object[]{dest, flags}, cs, this, thunder, false, 1778);
                return;
            }
        }
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.value);
        dest.writeString(this.defaultValue);
        dest.writeString(this.keyword);
        dest.writeString(this.identifier);
        dest.writeString(this.selections);
        dest.writeString(this.relateKeyword);
        dest.writeString(this.relateIdentifier);
        dest.writeByte((byte) (useDefaultWhenEmpty ? 1 : 0));
        dest.writeByte((byte) (isHide ? 1 : 0));
        writeJsonObject(dest, this.extraValues);
        writeJsonObject(dest, this.extraConfigs);
        writeJsonObject(dest, this.jsonConfig);
        // The related condition is written recursively through its own writeToParcel.
        dest.writeParcelable(this.relateCondition, 0);
    }

    private void writeJsonObject(Parcel dest, JSONObject value) {
        if (thunder != null) {
            Class[] cs = {Parcel.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{dest, value}, cs, this, thunder, false, 1777)) {
                ThunderUtil.dropVoid(new Object[]{dest, value}, cs, this, thunder, false, 1777);
                return;
            }
        }
        if (value == null) {
            dest.writeString(new JSONObject().toString());
        } else {
            dest.writeString(value.toString());
        }
    }

    public boolean isSupport() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1781)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1781);
        }
        // Calling this builds the parser if it does not yet exist.
        return getParser().isSupport();
    }

    public String getValue() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1782)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1782);
        }
        // A null or empty value falls back to the default only when the flag is set: value "" with
        // default "1" returns "1" if useDefaultWhenEmpty is true, otherwise "".
        return TextUtils.isEmpty(value) && useDefaultWhenEmpty ? defaultValue : value;
    }

    public boolean isUseDefaultWhenEmpty() {
        return useDefaultWhenEmpty;
    }

    public String parseValue() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1783)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1783);
        }
        // Delegates to the shared lazy parser, creating it on the first call.
        return parser.get().parseValue();
    }

    public ConditionParser getParser() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1784)) {
            return (ConditionParser) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1784);
        }
        return parser.get();
    }

    /**
     * init runs once, on the first get, and builds the parser from this condition's state at that
     * moment; getParser, parseValue, isSupport and every setter share this single instance.
     */
    private Singleton<ConditionParser> parser = new Singleton<ConditionParser>() {
        public static Thunder thunder;

        @Override
        protected ConditionParser init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1772)) {
                return (ConditionParser) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1772);
            }
            return ConditionParserHelper.getInstance().parse(Condition.this);
        }
    };

    public void setValue(String value) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{value}, cs, this, thunder, false, 1785)) {
                ThunderUtil.dropVoid(new Object[]{value}, cs, this, thunder, false, 1785);
                return;
            }
        }
        this.value = value;
        // The parser is reloaded before listeners run, so anything they read through the parser
        // already reflects the new value.
        parser.get().reloadCondition();

        notifyChanged();
    }

    /**
     * Throws NullPointerException for a null origin. The value goes through origin.getValue(), so
     * origin's default applies when its own value is empty, and extraValues is shared by reference
     * rather than copied.
     */
    public void setValue(Condition origin) {
        if (thunder != null) {
            Class[] cs = {Condition.class};
            if (ThunderUtil.canDrop(new Object[]{origin}, cs, this, thunder, false, 1786)) {
                ThunderUtil.dropVoid(new Object[]{origin}, cs, this, thunder, false, 1786);
                return;
            }
        }
        this.value = origin.getValue();
        this.extraValues = origin.extraValues;

        parser.get().reloadCondition();

        notifyChanged();
    }

    public JSONObject getExtraConfigs() {
        return extraConfigs;
    }

    public JSONObject getJsonConfig() {
        return jsonConfig;
    }

    public void reset() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1787)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1787);
            return;
        }
        // Extras become a new empty object, not null, so the defaults and extras are restored
        // together before the reload and notification.
        this.value = defaultValue;

        this.extraValues = new JSONObject();
        parser.get().reloadCondition();

        notifyChanged();
    }

    public JSONObject getExtraValues() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1788)) {
            return (JSONObject) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1788);
        }
        // Edits made directly to the returned object do not reload the parser or notify listeners;
        // only setExtraValues does.
        if (extraValues == null) {
            extraValues = new JSONObject();
        }
        return extraValues;
    }

    public void setExtraValues(JSONObject extraValues) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{extraValues}, cs, this, thunder, false, 1789)) {
                ThunderUtil.dropVoid(new Object[]{extraValues}, cs, this, thunder, false, 1789);
                return;
            }
        }
        // A null argument is stored as is; the next getExtraValues call replaces it with an empty
        // object.
        this.extraValues = extraValues;

        parser.get().reloadCondition();

        notifyChanged();
    }

    public String getSelections() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1790)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1790);
        }
        // Null or "" is returned unchanged; "@foo" is resolved as parseConfigValue("foo"), and any
        // other text is returned as is.
        if (TextUtils.isEmpty(selections)) return selections;
        if (selections.startsWith("@"))
            return ConditionManager.getInstance().parseConfigValue(selections.substring(1));
        return selections;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getIdentifier() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1791)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1791);
        }
        // An empty identifier falls back to the keyword: identifier "" with keyword "price"
        // returns "price".
        return TextUtils.isEmpty(identifier) ? getKeyword() : identifier;
    }

    public void onRelateChange(Condition relateCondition) {
        if (thunder != null) {
            Class[] cs = {Condition.class};
            if (ThunderUtil.canDrop(new Object[]{relateCondition}, cs, this, thunder, false, 1792)) {
                ThunderUtil.dropVoid(new Object[]{relateCondition}, cs, this, thunder, false, 1792);
                return;
            }
        }
        // Reached from the listener that setRelateCondition registers, so each change in the
        // related condition is handed to this condition's parser.
        this.parser.get().onRelateChange(relateCondition);
    }

    public boolean isRelate() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1793)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1793);
        }
        // True when relate_identifier or, failing that, relate_keyword is non-empty.
        return !TextUtils.isEmpty(getRelateIdentifier());
    }

    public String getRelateIdentifier() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1794)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1794);
        }
        return TextUtils.isEmpty(relateIdentifier) ? relateKeyword : relateIdentifier;
    }

    private void notifyChanged() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1795)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1795);
            return;
        }
        // Listeners run synchronously on the calling thread, in the order they were added.
        for (OnConditionChangeListener item : onChangeListeners) {
            item.onConditionChange(this);
        }
    }

    public void addChangeListener(OnConditionChangeListener listener) {
        if (thunder != null) {
            Class[] cs = {OnConditionChangeListener.class};
            if (ThunderUtil.canDrop(new Object[]{listener}, cs, this, thunder, false, 1796)) {
                ThunderUtil.dropVoid(new Object[]{listener}, cs, this, thunder, false, 1796);
                return;
            }
        }
        onChangeListeners.add(listener);
    }

    public Condition getRelateCondition() {
        return relateCondition;
    }

    /**
     * A null argument throws NullPointerException; if the other condition is itself related, the
     * call returns without changing relateCondition. Each successful call adds one more listener
     * to the other condition and none is ever removed, so linking twice forwards each change
     * twice.
     */
    public void setRelateCondition(Condition condition) {
        if (thunder != null) {
            Class[] cs = {Condition.class};
            if (ThunderUtil.canDrop(new Object[]{condition}, cs, this, thunder, false, 1797)) {
                ThunderUtil.dropVoid(new Object[]{condition}, cs, this, thunder, false, 1797);
                return;
            }
        }
        // 不建议多级关联搜索
        if (condition.isRelate()){
            return;
        }
        this.relateCondition = condition;
        condition.addChangeListener(new OnConditionChangeListener() {
            public static Thunder thunder;

            @Override
            public void onConditionChange(Condition condition) {
                if (thunder != null) {
                    Class[] cs = {Condition.class};
                    if (ThunderUtil.canDrop(new Object[]{condition}, cs, this, thunder, false, 1775)) {
                        ThunderUtil.dropVoid(new Object[]{condition}, cs, this, thunder, false, 1775);
                        return;
                    }
                }
                // Refers to the enclosing Condition's method, passing along the related condition
                // that just changed.
                onRelateChange(condition);
            }
        });
    }

    public boolean isHide() {
        return isHide;
    }

    public OverAllSearchKind getOverAllSearchKind() {
        return overAllSearchKind;
    }

    /**
     * Held only in memory and not included when the condition is parcelled.
     */
    public void setOverAllSearchKind(OverAllSearchKind overAllSearchKind) {
        this.overAllSearchKind = overAllSearchKind;
    }

    /**
     * Receives the condition whose value or extras changed, after that condition's parser has been
     * reloaded.
     */
    public interface OnConditionChangeListener {
        void onConditionChange(Condition condition);
    }

}
