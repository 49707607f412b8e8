/*
 * Models a purchase order read from JSON and passed between Android components as a Parcelable.
 * The parse overloads funnel strings and arrays down to parse(JSONObject), which runs
 * JsonUtil.clearNull and then maps fields with JsonUtil. equals compares two orders by order
 * serial and server id, and writeToParcel and the Parcel constructor must keep the same field
 * order. Each method may be short-circuited by the static thunder hook.
 */
package com.netease.cbg.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Parcelable {

    public int status; //成功失败等提示
    public String status_desc;
    public String price_desc;
    public String equipid;
    public String product;
    public String orderid_to_epay; //订单id
    public String game_ordersn; //订单编号sn
    public int serverid;
    public String buyer_roleid;
    public String buyer_serverid;
    public String view_loc;
    public int price; //实付金额 单位 分
    public int price_total; //装备金额 单位 分
    public boolean isExpired;
    public int remain_seconds; //订单过期时间

    /**
     * Carried as a nested Parcelable; may be null, in which case getEquipName returns "".
     */
    public Equip equip;


    public Order() {

    }

    /**
     * A null or empty string gives an empty list; otherwise malformed JSON throws JSONException.
     */
    public static List<Order> parseList(String orderString) throws JSONException {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{orderString}, cs, null, thunder, true, 1817)) {
                return (List<Order>) ThunderUtil.drop(new Object[]{orderString}, cs, null, thunder, true, 1817);
            }
        }
        if (TextUtils.isEmpty(orderString)) {
            return new ArrayList<>();
        } else {
            return parseList(new JSONArray(orderString));
        }
    }

    /**
     * Each element is taken with getString and parsed again as an object, so one malformed element
     * throws and discards the whole list.
     */
    public static List<Order> parseList(JSONArray orderArray) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONArray.class};
            if (ThunderUtil.canDrop(new Object[]{orderArray}, cs, null, thunder, true, 1818)) {
                return (List<Order>) ThunderUtil.drop(new Object[]{orderArray}, cs, null, thunder, true, 1818);
            }
        }
        List<Order> orderList = new ArrayList<>();
        if (orderArray == null) {
            return orderList;
        }
        for (int i = 0; i < orderArray.length(); i++) {
            orderList.add(parse(orderArray.getString(i)));
        }

        return orderList;
    }

    public static Order parse(String orderString) throws JSONException {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{orderString}, cs, null, thunder, true, 1819)) {
                return (Order) ThunderUtil.drop(new Object[]{orderString}, cs, null, thunder, true, 1819);
            }
        }
        return parse(new JSONObject(orderString));
    }

    public static Order parse(JSONObject jsonObj) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonObj}, cs, null, thunder, true, 1820)) {
                return (Order) ThunderUtil.drop(new Object[]{jsonObj}, cs, null, thunder, true, 1820);
            }
        }
        JsonUtil.clearNull(jsonObj);

        return JsonUtil.parse(jsonObj.toString(), Order.class);
    }

    /**
     * A static helper, not an override of Object.equals. Either argument null gives false. Orders
     * count as the same when game_ordersn is equal (two null serials also count as equal under
     * TextUtils.equals) and serverid matches; price, status and other fields are ignored. Example:
     * serial "A1" on server 5 against "A1" on server 6 gives false.
     */
    public static boolean equals(Order current, Order last) {
        if (thunder != null) {
            Class[] cs = {Order.class, Order.class};
            if (ThunderUtil.canDrop(new Object[]{current, last}, cs, null, thunder, true, 1821)) {
                return (boolean) ThunderUtil.drop(new Object[]{current, last}, cs, null, thunder, true, 1821);
            }
        }
        return current != null && last != null
                && TextUtils.equals(current.game_ordersn, last.game_ordersn)
                && current.serverid == last.serverid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class[] cs = {Parcel.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{dest, flags}, cs, this, thunder, false, 1822)) {
                ThunderUtil.dropVoid(new Object[]{dest, flags}, cs, this, thunder, false, 1822);
                return;
            }
        }
        dest.writeInt(this.status);
        dest.writeString(this.status_desc);
        dest.writeString(this.price_desc);
        dest.writeString(this.equipid);
        dest.writeString(this.product);
        dest.writeString(this.orderid_to_epay);
        dest.writeString(this.game_ordersn);
        dest.writeInt(this.serverid);
        dest.writeString(this.buyer_roleid);
        dest.writeString(this.buyer_serverid);
        dest.writeString(this.view_loc);
        dest.writeInt(this.price);
        dest.writeInt(this.price_total);
        // The boolean goes out as one byte; the Parcel constructor reads any non-zero byte as
        // true.
        dest.writeByte(this.isExpired ? (byte) 1 : (byte) 0);
        dest.writeInt(this.remain_seconds);
        dest.writeParcelable(this.equip, flags);
    }

    /**
     * Must read in exactly the order writeToParcel writes: ints, strings, the flag byte, then the
     * nested Parcelable.
     */
    protected Order(Parcel in) {
        this.status = in.readInt();
        this.status_desc = in.readString();
        this.price_desc = in.readString();
        this.equipid = in.readString();
        this.product = in.readString();
        this.orderid_to_epay = in.readString();
        this.game_ordersn = in.readString();
        this.serverid = in.readInt();
        this.buyer_roleid = in.readString();
        this.buyer_serverid = in.readString();
        this.view_loc = in.readString();
        this.price = in.readInt();
        this.price_total = in.readInt();
        this.isExpired = in.readByte() != 0;
        this.remain_seconds = in.readInt();
        // Equip's class loader is passed so the nested object's class can be resolved when
        // unparcelled.
        this.equip = in.readParcelable(Equip.class.getClassLoader());
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        public static Thunder thunder;

        @Override
        public Order createFromParcel(Parcel source) {
            if (thunder != null) {
                Class[] cs = {Parcel.class};
                if (ThunderUtil.canDrop(new Object[]{source}, cs, this, thunder, false, 1815)) {
                    return (Order) ThunderUtil.drop(new Object[]{source}, cs, this, thunder, false, 1815);
                }
            }
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            if (thunder != null) {
                Class[] cs = {int.class};
                if (ThunderUtil.canDrop(new Object[]{size}, cs, this, thunder, false, 1816)) {
                    return (Order[]) ThunderUtil.drop(new Object[]{size}, cs, this, thunder, false, 1816);
                }
            }
            return new Order[size];
        }
    };

    /**
     * Returns "" when there is no equip; otherwise format_equip_name, which may itself be null.
     */
    public String getEquipName() {
        return equip != null ? equip.format_equip_name : "";
    }

    public static Thunder thunder;
}
