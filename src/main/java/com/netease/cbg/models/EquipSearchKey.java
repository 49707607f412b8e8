/*
 * Holds one searchable equipment entry (a display name, a comma-joined type list, and full and
 * short pinyin) built from one JSON array row, carries it across Parcels, and tests whether typed
 * text matches it. parseList turns a JSON string of rows into entries through parse and keeps only
 * those with a non-empty name and type list; match is then asked of each kept entry. Every method
 * first checks the static thunder field, and when ThunderUtil.canDrop accepts the arguments it
 * returns what ThunderUtil.drop yields instead of running its own body.
 */
package com.netease.cbg.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EquipSearchKey implements Parcelable {

    public String name;
    /**
     * Type values from the row's third element, joined with commas; stays null when that array is
     * empty, which makes parseList skip the entry.
     */
    public String equipTypes;
    public String pinyinAll;
    public String pinyinShort;

    public EquipSearchKey() {
    }

    public EquipSearchKey(String name) {
        this.name = name;
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one order
     * without the other shifts every field.
     */
    protected EquipSearchKey(Parcel in) {
        name = in.readString();
        equipTypes = in.readString();
        pinyinAll = in.readString();
        pinyinShort = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class[] cs = {Parcel.class, int.class};
            // When the hook accepts, nothing is written to dest.
            if (ThunderUtil.canDrop(new Object[]{dest, flags}, cs, this, thunder, false, 1809)) {
                ThunderUtil.dropVoid(new Object[]{dest, flags}, cs, this, thunder, false, 1809);
                return;
            }
        }
        dest.writeString(name);
        dest.writeString(equipTypes);
        dest.writeString(pinyinAll);
        dest.writeString(pinyinShort);
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel; its thunder field is
     * separate from the outer class's field.
     */
    public static final Parcelable.Creator<EquipSearchKey> CREATOR = new Parcelable.Creator<EquipSearchKey>() {
        public static Thunder thunder;

        @Override
        public EquipSearchKey createFromParcel(Parcel in) {
            if (thunder != null) {
                Class[] cs = {Parcel.class};
                if (ThunderUtil.canDrop(new Object[]{in}, cs, this, thunder, false, 1807)) {
                    return (EquipSearchKey) ThunderUtil.drop(new Object[]{in}, cs, this, thunder, false, 1807);
                }
            }
            return new EquipSearchKey(in);
        }

        @Override
        public EquipSearchKey[] newArray(int size) {
            if (thunder != null) {
                Class[] cs = {int.class};
                if (ThunderUtil.canDrop(new Object[]{size}, cs, this, thunder, false, 1808)) {
                    return (EquipSearchKey[]) ThunderUtil.drop(new Object[]{size}, cs, this, thunder, false, 1808);
                }
            }
            return new EquipSearchKey[size];
        }
    };

    /**
     * Null or empty input gives an empty list. Any failure (malformed JSON, a row that is not an
     * array, or a row with fewer than five elements, where parse throws IllegalArgumentException)
     * is swallowed and ends the loop, so rows parsed before it are still returned. Example: rows
     * [A valid, B too short, C valid] give just [A].
     */
    public static List<EquipSearchKey> parseList(String jsonString) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{jsonString}, cs, null, thunder, true, 1810)) {
                return (List<EquipSearchKey>) ThunderUtil.drop(new Object[]{jsonString}, cs, null, thunder, true, 1810);
            }
        }
        List<EquipSearchKey> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    EquipSearchKey equipSearchKey = parse(jsonArray.getJSONArray(i));
                    // Entries missing a name or a type list are dropped silently rather than
                    // treated as errors.
                    if (!TextUtils.isEmpty(equipSearchKey.name) && !TextUtils.isEmpty(equipSearchKey.equipTypes)) {
                        list.add(equipSearchKey);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return list;
    }

    /**
     * Reads positions 0, 2, 3 and 4; position 1 is never read. Element 2 must be a JSON array, or
     * getJSONArray throws JSONException. Example: ["Sword", x, ["1","2"], "jian", "j"] gives name
     * "Sword", equipTypes "1,2", pinyinAll "jian", pinyinShort "j".
     */
    public static EquipSearchKey parse(JSONArray jsonArray) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONArray.class};
            if (ThunderUtil.canDrop(new Object[]{jsonArray}, cs, null, thunder, true, 1811)) {
                return (EquipSearchKey) ThunderUtil.drop(new Object[]{jsonArray}, cs, null, thunder, true, 1811);
            }
        }
        if (jsonArray.length() < 5) {
            //服务器返回数据不正确
            throw new IllegalArgumentException("this data must be wrong");
        }
        EquipSearchKey equipSearchKey = new EquipSearchKey();
        equipSearchKey.name = jsonArray.getString(0);
        JSONArray etArray = jsonArray.getJSONArray(2);
        if (etArray.length() > 0) {
            List<String> equipTypeStringList = new ArrayList<>();
            for (int i = 0; i < etArray.length(); i++) {
                equipTypeStringList.add(etArray.getString(i));
            }
            equipSearchKey.equipTypes = StringUtil.join(equipTypeStringList, ",");
        }
        equipSearchKey.pinyinAll = jsonArray.getString(3);
        equipSearchKey.pinyinShort = jsonArray.getString(4);
        // These defaults keep match from calling startsWith or contains on a null pinyin field.
        if (equipSearchKey.pinyinAll == null) {
            equipSearchKey.pinyinAll = "";
        }
        if (equipSearchKey.pinyinShort == null) {
            equipSearchKey.pinyinShort = "";
        }
        return equipSearchKey;
    }

    /**
     * Null or empty input never matches. A substring of name matches first; otherwise a
     * one-character input must be a prefix of either pinyin string, while longer input may appear
     * anywhere in them. Example: with name "Sword", pinyinAll "jian" and pinyinShort "j", input
     * "i" fails because it is no prefix, but "ia" matches through contains. Comparison is
     * case-sensitive.
     */
    public boolean match(String input) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{input}, cs, this, thunder, false, 1812)) {
                return (boolean) ThunderUtil.drop(new Object[]{input}, cs, this, thunder, false, 1812);
            }
        }
        boolean matched = false;
        if (!TextUtils.isEmpty(input)) {
            if (name.contains(input)) {
                matched = true;
            } else if (input.length() == 1) {
                if (pinyinShort.startsWith(input) || pinyinAll.startsWith(input)) {
                    matched = true;
                }
            } else {
                if (pinyinAll.contains(input) || pinyinShort.contains(input)) {
                    matched = true;
                }
            }
        }
        return matched;
    }

    /**
     * Consulted at the start of every method of the class; while it is null, each method runs its
     * own body.
     */
    public static Thunder thunder;
}
