/*
 * Turns server JSON into listing objects and carries them between Android components as Parcels.
 * parseList and fakeEquip both go through parse, which round-trips the JSONObject through its text
 * into JsonUtil.parse and then fills in a missing product. writeToParcel and the Parcel
 * constructor walk the fields in one fixed order, with other_info handled last by writeOtherInfo
 * and readOtherInfo. Most methods first consult the static thunder field and, when
 * ThunderUtil.canDrop agrees, return ThunderUtil's result in place of running their own body.
 */
package com.netease.cbg.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A listed item as parsed from server JSON. The parcel format is positional, so the write and read
 * orders must stay identical.
 */
public class Equip implements Parcelable, Serializable {
    /**
     * Shared by every method of Equip except the constructors. While it is null, each method runs
     * its own body. Otherwise, canDrop receives the arguments, their types, the target, a static
     * flag and a number that differs per method, and a true answer makes drop's result the return
     * value.
     */
    public static Thunder thunder;

    public int platform_type;

    public String format_equip_name;
    public String price_desc;
    public String status_desc;
    public int status;
    public int price;
    public String icon;
    public String desc_sumup_short;
    public String level_desc;
    public String area_name;
    public String collector;
    public int serverid;
    public int storage_type;
    public String product;
    public String game_ordersn;
    public String server_name;
    /**
     * Starts at -1 rather than 0 in objects made through the no-arg constructor.
     */
    public int pass_fair_show = -1;
    public String tag;
    public int collect_num;
    public String[] highlights;
    public String equipid;
    public String time_desc;
    public boolean allow_multi_order;
    public boolean allow_cross_buy;
    public int[] cross_buy_serverid_list;
    public boolean can_buy;
    /**
     * Kept as a Gson tree and carried across a Parcel as its JSON text.
     */
    public JsonElement other_info;

    /**
     * A null array gives an empty list. An element that is not a JSON object throws JSONException.
     */
    public static List<Equip> parseList(JSONArray jsonArray) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONArray.class};
            if (ThunderUtil.canDrop(new Object[]{jsonArray}, cs, null, thunder, true, 1800)) {
                // Static methods pass null as the target and true as the static flag; instance
                // methods below pass this and false.
                return (List) ThunderUtil.drop(new Object[]{jsonArray}, cs, null, thunder, true, 1800);
            }
        }
        // The list keeps the array's order. An empty or null array gives an empty list, never
        // null.
        List<Equip> productItems = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject equipObj = jsonArray.getJSONObject(i);
                Equip equip = parse(equipObj);
                if (equip != null) {
                    productItems.add(equip);
                }
            }
        }
        return productItems;
    }

    public static Equip fakeEquip(JSONObject equipInfo) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equipInfo}, cs, null, thunder, true, 1801)) {
                return (Equip) ThunderUtil.drop(new Object[]{equipInfo}, cs, null, thunder, true, 1801);
            }
        }
        // Unless the hook takes the call under its own number, this gives exactly what parse
        // gives.
        return Equip.parse(equipInfo);
    }

    /**
     * Fills fields from the JSON keys whose names match them. An item with no product is assigned
     * to the current product.
     */
    public static Equip parse(JSONObject equipInfo) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equipInfo}, cs, null, thunder, true, 1802)) {
                return (Equip) ThunderUtil.drop(new Object[]{equipInfo}, cs, null, thunder, true, 1802);
            }
        }
        JsonUtil.clearNull(equipInfo);
        // The JSONObject is turned into text and parsed again, so fields are filled from its
        // serialized form after clearNull has run on it.
        Equip equip = JsonUtil.parse(equipInfo.toString(), Equip.class);
        // isEmpty covers a missing product as well as an empty string, so "product": "" also gets
        // the current product's identifier.
        if (TextUtils.isEmpty(equip.product)) {
            equip.product = ProductFactory.getCurrent().getIdentifier();
        }
        return equip;
    }

    /**
     * Two items count as the same when both the order serial and the server id match. Two null
     * serials compare as equal. Neither argument may be null.
     */
    public static boolean isEquipEqual(Equip equip1, Equip equip2) {
        if (thunder != null) {
            Class[] cs = {Equip.class, Equip.class};
            if (ThunderUtil.canDrop(new Object[]{equip1, equip2}, cs, null, thunder, true, 1803)) {
                return (Boolean) ThunderUtil.drop(new Object[]{equip1, equip2}, cs, null, thunder, true, 1803);
            }
        }
        // Both checks must hold. For example, serial "A1" on server 3 and serial "A1" on server 5
        // count as different items.
        return TextUtils.equals(equip1.game_ordersn, equip2.game_ordersn) && equip1.serverid == equip2.serverid;
    }

    public Equip() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class[] cs = {Parcel.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{dest, flags}, cs, this, thunder, false, 1804)) {
                ThunderUtil.dropVoid(new Object[]{dest, flags}, cs, this, thunder, false, 1804);
                return;
            }
        }
        // Every write must have a read at the same position in the Parcel constructor. Adding,
        // removing or reordering a field here without the same change there shifts every value
        // read after it.
        dest.writeInt(this.platform_type);
        dest.writeString(this.format_equip_name);
        dest.writeString(this.price_desc);
        dest.writeString(this.status_desc);
        dest.writeInt(this.status);
        dest.writeInt(this.price);
        dest.writeString(this.icon);
        dest.writeString(this.desc_sumup_short);
        dest.writeString(this.level_desc);
        dest.writeString(this.area_name);
        dest.writeString(this.collector);
        dest.writeInt(this.serverid);
        dest.writeInt(this.storage_type);
        dest.writeString(this.product);
        dest.writeString(this.game_ordersn);
        dest.writeString(this.server_name);
        dest.writeInt(this.pass_fair_show);
        dest.writeString(this.tag);
        dest.writeInt(this.collect_num);
        // Null arrays are allowed here, because the platform writes a marker that the create*Array
        // readers turn back into null.
        dest.writeStringArray(this.highlights);
        dest.writeString(this.equipid);
        dest.writeString(this.time_desc);
        // Booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (this.allow_multi_order ? 1 : 0));
        dest.writeByte((byte) (this.allow_cross_buy ? 1 : 0));
        // A null list is allowed in the same way as highlights, and createIntArray reads it back.
        dest.writeIntArray(this.cross_buy_serverid_list);
        dest.writeByte((byte) (this.can_buy ? 1 : 0));
        // other_info must stay the last item written, because readOtherInfo runs at the very end
        // of the constructor.
        writeOtherInfo(dest);
    }

    /**
     * A presence byte comes first, so that a null other_info takes up no string slot.
     */
    private void writeOtherInfo(Parcel dest) {
        if (thunder != null) {
            Class[] cs = {Parcel.class};
            if (ThunderUtil.canDrop(new Object[]{dest}, cs, this, thunder, false, 1805)) {
                ThunderUtil.dropVoid(new Object[]{dest}, cs, this, thunder, false, 1805);
                return;
            }
        }
        boolean hasData = other_info != null;
        dest.writeByte((byte) (hasData ? 1 : 0));
        if (hasData) {
            // JsonElement.toString gives the element's JSON text, which JsonParser turns back into
            // a tree on the reading side.
            dest.writeString(other_info.toString());
        }
    }

    private void readOtherInfo(Parcel in) {
        if (thunder != null) {
            Class[] cs = {Parcel.class};
            if (ThunderUtil.canDrop(new Object[]{in}, cs, this, thunder, false, 1806)) {
                ThunderUtil.dropVoid(new Object[]{in}, cs, this, thunder, false, 1806);
                return;
            }
        }
        // This reads the presence byte from writeOtherInfo, so the string is only read when one
        // was written.
        boolean hasData = in.readByte() == 1;
        if (hasData) {
            try {
                JsonParser parser = new JsonParser();
                // The string is read before parsing, so a parse failure still consumes its slot
                // and leaves other_info null.
                other_info = parser.parse(in.readString());
            } catch (Exception e) {
                // A failure is only logged. Since other_info is the last item, every field read
                // before it keeps its value.
                e.printStackTrace();
            }
        }
    }

    public static final Creator<Equip> CREATOR = new Creator<Equip>() {
        // A separate hook from Equip.thunder, so setting one does not affect the other.
        public static Thunder thunder;

        @Override
        public Equip createFromParcel(Parcel source) {
            if (thunder != null) {
                Class[] cs = {Parcel.class};
                if (ThunderUtil.canDrop(new Object[]{source}, cs, this, thunder, false, 1798)) {
                    return (Equip) ThunderUtil.drop(new Object[]{source}, cs, this, thunder, false, 1798);
                }
            }
            // All unpacking is done by the protected constructor below.
            return new Equip(source);
        }

        @Override
        public Equip[] newArray(int size) {
            if (thunder != null) {
                Class[] cs = {int.class};
                if (ThunderUtil.canDrop(new Object[]{size}, cs, this, thunder, false, 1799)) {
                    return (Equip[]) ThunderUtil.drop(new Object[]{size}, cs, this, thunder, false, 1799);
                }
            }
            // The slots start as null and are filled by the platform as it reads each element.
            return new Equip[size];
        }
    };

    /**
     * Must mirror writeToParcel field for field, ending with other_info.
     */
    protected Equip(Parcel in) {
        // The constructor runs no hook check of its own. Only readOtherInfo, called at its end,
        // consults thunder.
        this.platform_type = in.readInt();
        this.format_equip_name = in.readString();
        this.price_desc = in.readString();
        this.status_desc = in.readString();
        this.status = in.readInt();
        this.price = in.readInt();
        this.icon = in.readString();
        this.desc_sumup_short = in.readString();
        this.level_desc = in.readString();
        this.area_name = in.readString();
        this.collector = in.readString();
        this.serverid = in.readInt();
        this.storage_type = in.readInt();
        this.product = in.readString();
        this.game_ordersn = in.readString();
        this.server_name = in.readString();
        this.pass_fair_show = in.readInt();
        this.tag = in.readString();
        this.collect_num = in.readInt();
        this.highlights = in.createStringArray();
        this.equipid = in.readString();
        this.time_desc = in.readString();
        // Any byte other than 1 reads as false. A 0 written for false therefore maps back
        // correctly.
        this.allow_multi_order = in.readByte() == 1;
        this.allow_cross_buy = in.readByte() == 1;
        this.cross_buy_serverid_list = in.createIntArray();
        this.can_buy = in.readByte() == 1;
        readOtherInfo(in);
    }

}
