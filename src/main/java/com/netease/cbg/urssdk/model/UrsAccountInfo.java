/*
 * Holds one login account's details, refreshes them from a login result object in update, and
 * converts them to and from a JSONObject so they can be stored and restored. The JSON constructor
 * and toJSONObject use the same keys, so an object written by one can be read back by the other.
 */
package com.netease.cbg.urssdk.model;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsAccountInfo {
    public LoginOptions.AccountType accountType;
    public String account;
    public String token;
    /**
     * ursDevId and ursKey are read from NEConfig when the object is built, and read again on every
     * update call.
     */
    public String ursDevId = NEConfig.getId();
    public String ursKey = NEConfig.getKey();
    /**
     * Stays -1 until a position is assigned, for instance from the "index" key when the object is
     * read from JSON.
     */
    public int index = -1;
    private String username;
    private String majorAccount;
    private String mobileAccount;

    private UrsAccountInfo() {
    }


    public UrsAccountInfo(LoginOptions.AccountType mAccountType) {
        this.accountType = mAccountType;
    }

    public UrsAccountInfo(String account,LoginOptions.AccountType mAccountType) {
        this();
        this.account = account;
        this.accountType = mAccountType;
    }

    /**
     * A URSMailAccount fills username and token, and a URSAccount fills token, majorAccount and
     * mobileAccount. Fields that the matching branch skips keep their old values. Any other
     * object, null included, changes only the two NEConfig values.
     */
    public void update(Object obj) {
        ursDevId = NEConfig.getId();
        ursKey = NEConfig.getKey();
        if (obj instanceof URSMailAccount) {
            URSMailAccount mailAccount = (URSMailAccount) obj;
            username = mailAccount.getUsername();
            token = mailAccount.getToken();
        } else if (obj instanceof URSAccount) {
            URSAccount ursAccount = (URSAccount) obj;
            token = ursAccount.getToken();
            majorAccount = ursAccount.getMajorAccount();
            mobileAccount = ursAccount.getMobileAccount();
        }
    }

    /**
     * Missing "index" throws JSONException; a missing "account" or "token" reads as "". A missing "account_type" reads
     * as "", and valueOf("") throws IllegalArgumentException.
     */
    public UrsAccountInfo(JSONObject object) throws JSONException {
        this();
        account = object.optString("account");
        token = object.optString("token");
        accountType = LoginOptions.AccountType.valueOf(object.optString("account_type"));
        index = object.getInt("index");
        this.username = object.optString("username");
        this.majorAccount = object.optString("major_account");
        this.mobileAccount = object.optString("mobile_account");
    }

    /**
     * accountType must be set, because name() on null throws NullPointerException, which this
     * catch does not cover. With org.json a null value removes the key, so a null username is
     * simply absent here and reads back as "" through the JSON constructor.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
            object.put("account", account);
            object.put("token", token);
            object.put("account_type", accountType.name());
            object.put("index", index);
            object.put("mobile_account", mobileAccount);
            object.put("major_account",majorAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getAccount() {
        return account;
    }
}
