/*
 * Describes one search category and its filter conditions, built either from JSON or from a
 * Parcel. Both routes fill conditions, index them by identifier in conditionMap, and only then
 * call loadRelateConditions and setConditionOverAllSearchKind, so each condition is linked to its
 * related condition and to its owning kind. After that, getQueryParams, checkValid and reset walk
 * the supported conditions and act on each one's parser or state, while getConditions and
 * getVisibleConditions filter by the support and hide flags. Every method can be short-circuited
 * by the static thunder hook.
 */
package com.netease.cbg.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverAllSearchKind implements Parcelable {
    public String name;

    public String kindId;

    /**
     * parse replaces a null list with an empty one before the linking steps iterate over it.
     */
    private List<Condition> conditions;

    /**
     * When true, getConditions returns only conditions whose isSupport is true.
     */
    private boolean hideNotSupport;

    /**
     * Maps identifier to condition; when two conditions share an identifier, the later one
     * replaces the earlier in the map while both stay in the list.
     */
    private Map<String, Condition> conditionMap = new HashMap<>();

    public String act;

    public String orderRefer;


    public OverAllSearchKind() {

    }

    /**
     * conditionMap is not written to the Parcel, so it is rebuilt here, as parse fills it.
     */
    protected OverAllSearchKind(Parcel in) {
        this.name = in.readString();
        this.kindId = in.readString();
        // The elements are recreated with Condition's class loader, in the order writeList wrote
        // them.
        this.conditions = in.readArrayList(Condition.class.getClassLoader());
        this.act = in.readString();
        this.hideNotSupport = in.readByte() > 0;
        this.orderRefer = in.readString();

        if (conditions != null) {
            for (Condition condition : conditions) {
                conditionMap.put(condition.getIdentifier(), condition);
            }
        }

        // The map must be complete first, because related conditions are looked up through
        // conditionMap.
        loadRelateConditions();
        setConditionOverAllSearchKind();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class[] cs = {Parcel.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{dest, flags}, cs, this, thunder, false, 1825)) {
                ThunderUtil.dropVoid(new Object[]{dest, flags}, cs, this, thunder, false, 1825);
                return;
            }
        }
        dest.writeString(this.name);
        dest.writeString(this.kindId);
        // conditionMap is not written; the Parcel constructor rebuilds it from this list.
        dest.writeList(this.conditions);
        dest.writeString(this.act);
        dest.writeByte((byte) (hideNotSupport ? 1 : 0));
        dest.writeString(orderRefer);
    }

    /**
     * Throws JSONException on malformed text or on any element that is not an object, discarding
     * the whole list.
     */
    public static List<OverAllSearchKind> parseList(String string) throws JSONException {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{string}, cs, null, thunder, true, 1826)) {
                return (List<OverAllSearchKind>) ThunderUtil.drop(new Object[]{string}, cs, null, thunder, true, 1826);
            }
        }
        JSONArray jsonArray = new JSONArray(string);
        List<OverAllSearchKind> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(parse(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    public static OverAllSearchKind parse(JSONObject jsonObject) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonObject}, cs, null, thunder, true, 1827)) {
                return (OverAllSearchKind) ThunderUtil.drop(new Object[]{jsonObject}, cs, null, thunder, true, 1827);
            }
        }
        OverAllSearchKind searchKind = new OverAllSearchKind();
        // name and kindid are required and throw JSONException when absent; act and order_refer
        // fall back to "" through optString.
        searchKind.name = jsonObject.getString("name");
        searchKind.kindId = jsonObject.getString("kindid");
        searchKind.act = jsonObject.optString("act");
        searchKind.orderRefer = jsonObject.optString("order_refer");
        searchKind.hideNotSupport = jsonObject.optBoolean("hide_not_support", false);
        // A missing or malformed conditions value is only printed, so conditions stays null and
        // becomes an empty list below.
        try {
            searchKind.conditions = Condition.parseList(jsonObject.getString("conditions"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (searchKind.conditions == null) {
            searchKind.conditions = new ArrayList<>();
        } else {
            for (Condition condition : searchKind.conditions) {
                searchKind.conditionMap.put(condition.getIdentifier(), condition);
            }
        }

        // Same order as in the Parcel constructor: relations are resolved before each condition
        // gets its owning kind.
        searchKind.loadRelateConditions();
        searchKind.setConditionOverAllSearchKind();


        return searchKind;
    }

    public void setConditionOverAllSearchKind() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1828)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1828);
            return;
        }
        for (Condition condition : conditions) {
            condition.setOverAllSearchKind(this);
        }
    }

    /**
     * Null gives an empty list; a new list is always returned and the input is left untouched.
     */
    public static List<Condition> filterNotSupport(List<Condition> conditionList) {
        if (thunder != null) {
            Class[] cs = {List.class};
            if (ThunderUtil.canDrop(new Object[]{conditionList}, cs, null, thunder, true, 1829)) {
                return (List<Condition>) ThunderUtil.drop(new Object[]{conditionList}, cs, null, thunder, true, 1829);
            }
        }
        List<Condition> list = new ArrayList<>();
        if (conditionList != null) {
            for (Condition condition : conditionList) {
                if (condition.isSupport()) {
                    list.add(condition);
                }
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The unfiltered branch hands out the internal list itself, so callers that change it change
     * this kind; the filtered branch returns a fresh copy.
     */
    public List<Condition> getConditions() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1830)) {
            return (List<Condition>) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1830);
        }
        if (conditions == null) {
            return new ArrayList<>();
        }
        return hideNotSupport ? filterNotSupport(this.conditions) : this.conditions;
    }

    /**
     * 获取可以显示的条件list
     */
    public List<Condition> getVisibleConditions() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1831)) {
            return (List<Condition>) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1831);
        }
        List<Condition> results = new ArrayList<>();
        for (Condition condition : getConditions()) {
            if (!condition.isHide()) {
                results.add(condition);
            }
        }

        return results;
    }

    /**
     * Always puts act, even when it is empty, and puts order_refer only when it is non-empty; then
     * each supported condition's parser adds its own entries in list order, so a later parser
     * writing the same key overwrites an earlier one.
     */
    public Map<String, String> getQueryParams() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1832)) {
            return (Map<String, String>) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1832);
        }
        Map<String, String> map = new HashMap<>();
        map.put("act", act);
        if (!TextUtils.isEmpty(orderRefer)) {
            map.put("order_refer", orderRefer);
        }
        for (Condition condition : conditions) {
            if (condition.isSupport()) {
                condition.getParser().setQueryParam(map);
            }
        }
        return map;
    }

    /**
     * Unsupported conditions are not checked. Returns false at the first supported condition whose
     * parser rejects its state, and true for an empty list.
     */
    public boolean checkValid() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1833)) {
            return (boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1833);
        }
        for (Condition condition : conditions) {
            if (condition.isSupport() && !condition.getParser().checkValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only supported conditions are reset; unsupported ones keep their state.
     */
    public void reset() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1834)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1834);
            return;
        }
        for (Condition condition : conditions) {
            if (condition.isSupport()) {
                condition.reset();
            }
        }
    }

    public Condition getConditionByIdentifier(String identifier) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{identifier}, cs, this, thunder, false, 1835)) {
                return (Condition) ThunderUtil.drop(new Object[]{identifier}, cs, this, thunder, false, 1835);
            }
        }
        // Returns null for an unknown identifier.
        return conditionMap.get(identifier);
    }

    /**
     * A condition whose related identifier has no entry in conditionMap is left without a related
     * condition.
     */
    private void loadRelateConditions() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1836)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1836);
            return;
        }
        for (Condition condition : conditions) {
            if (condition.isRelate()) {
                Condition relateCondition = getConditionByIdentifier(condition.getRelateIdentifier());
                if (relateCondition != null) {
                    condition.setRelateCondition(relateCondition);
                }
            }
        }
    }

    /**
     * Android looks up this static field to rebuild instances; its thunder field is independent of
     * the outer class's field.
     */
    public static final Parcelable.Creator<OverAllSearchKind> CREATOR = new Parcelable.Creator<OverAllSearchKind>() {
        public static Thunder thunder;

        @Override
        public OverAllSearchKind createFromParcel(Parcel source) {
            if (thunder != null) {
                Class[] cs = {Parcel.class};
                if (ThunderUtil.canDrop(new Object[]{source}, cs, this, thunder, false, 1823)) {
                    return (OverAllSearchKind) ThunderUtil.drop(new Object[]{source}, cs, this, thunder, false, 1823);
                }
            }
            return new OverAllSearchKind(source);
        }

        @Override
        public OverAllSearchKind[] newArray(int size) {
            if (thunder != null) {
                Class[] cs = {int.class};
                if (ThunderUtil.canDrop(new Object[]{size}, cs, this, thunder, false, 1824)) {
                    return (OverAllSearchKind[]) ThunderUtil.drop(new Object[]{size}, cs, this, thunder, false, 1824);
                }
            }
            return new OverAllSearchKind[size];
        }
    };

    /**
     * Consulted at the start of each method; while it is null, the normal bodies run.
     */
    public static Thunder thunder;
}
