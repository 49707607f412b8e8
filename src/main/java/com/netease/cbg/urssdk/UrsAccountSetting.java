/*
 * Caches saved login accounts in a process-wide singleton backed by the "urs_account_manager"
 * preferences file. Each account is stored as JSON under its own key, the set of those keys under
 * one entry, and the current account name and a running index under two more; the constructor
 * loads them into accountList. saveInfo and removeAccount update the list and then write with
 * commit, so the data is on disk before they return.
 */
package com.netease.cbg.urssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.cbg.urssdk.model.UrsAccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class UrsAccountSetting {
    private static SharedPreferences preferences;
    private static UrsAccountSetting instance;

    private List<UrsAccountInfo> accountList;
    private Set<String> accountKeys;
    private int currentIndex;

    public static UrsAccountSetting getInstance(Context context) {
        if (instance == null) {
            instance = new UrsAccountSetting(context.getApplicationContext());
        }
        return instance;
    }

    public void release() {
        // The next getInstance builds a new instance that rereads everything from preferences;
        // holders of the old instance keep their copy.
        instance = null;
    }

    private UrsAccountSetting(Context context) {
        preferences = context.getSharedPreferences("urs_account_manager", Context.MODE_PRIVATE);

        currentIndex = preferences.getInt("current_index_1.>?[~;:中!@#$%^&*()_", 0);

        accountList = new ArrayList<>();
        // The stored set is copied into a new HashSet, so adds and removes change only this copy
        // until it is written back; entries whose JSON fails to parse are printed and skipped.
        accountKeys = new HashSet<String>(preferences.getStringSet("all_urs_1.>?[~;:中!@#$%^&*()_", new HashSet<String>()));
        for (String key : accountKeys) {
            try {
                JSONObject json = new JSONObject(preferences.getString(key, "{}"));
                accountList.add(new UrsAccountInfo(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<UrsAccountInfo> getAccountList() {
        List<UrsAccountInfo> list = new ArrayList<>();
        list.addAll(accountList);
        // Sorts a copy by index, highest first, so the most recently saved account leads: indices
        // 0, 2, 1 come out as 2, 1, 0.
        Collections.sort(list, new Comparator<UrsAccountInfo>() {
            @Override
            public int compare(UrsAccountInfo l, UrsAccountInfo r) {
                return compareByIndex(l, r);
            }

            public int compareByIndex(UrsAccountInfo l, UrsAccountInfo r) {
                return r.index - l.index;
            }
        });
        return list;
    }

    public UrsAccountInfo getCurrentAccountInfo() {
        // Returns the first cached entry whose account equals the stored current name, or null
        // when none matches; removeAccount leaves the stored name in place, so getCurrentAccount
        // can still return it.
        String account = preferences.getString("current_user_1.>?[~;:中!@#$%^&*()_", "");
        for (UrsAccountInfo info : accountList) {
            if (TextUtils.equals(info.account, account)) {
                return info;
            }
        }
        return null;
    }

    protected UrsAccountInfo getUrsAccountInfo(String account) {
        for (UrsAccountInfo info : accountList) {
            if (TextUtils.equals(info.getAccount(), account)) {
                return info;
            }
        }
        return null;
    }

    public String getCurrentAccount() {
        return preferences.getString("current_user_1.>?[~;:中!@#$%^&*()_", "");
    }

    public void removeAccount(String account) {
        // Matches are gathered first and removed afterwards, so the list is not changed while it
        // is iterated; every duplicate entry for the account is removed.
        List<UrsAccountInfo> removeAccount = new ArrayList<>();
        for (UrsAccountInfo info : accountList) {
            if (TextUtils.equals(info.account, account)) {
                removeAccount.add(info);
            }
        }
        accountList.removeAll(removeAccount);
        String key = buildAccountKey(account);
        accountKeys.remove(key);
        preferences.edit().putStringSet("all_urs_1.>?[~;:中!@#$%^&*()_", accountKeys).remove(key).commit();
    }

    public void saveInfo(UrsAccountInfo info) {
        // Removing the previous entry first keeps one entry per account and lets the new index
        // replace the old one.
        removeAccount(info.account);
        info.index = createNewIndex();

        String key = buildAccountKey(info.account);
        accountKeys.add(key);
        accountList.add(info);
        preferences.edit()
                .putString("current_user_1.>?[~;:中!@#$%^&*()_", info.account)
                .putStringSet("all_urs_1.>?[~;:中!@#$%^&*()_", accountKeys)
                .putString(key, info.toJSONObject().toString())
                .commit();
    }

    public int createNewIndex() {
        // Persists the next value and returns the current one: with currentIndex 4, the file gets
        // 5, 4 is returned and the field becomes 5.
        preferences.edit().putInt("current_index_1.>?[~;:中!@#$%^&*()_", currentIndex + 1).commit();
        return currentIndex++;
    }

    private String buildAccountKey(String account) {
        return "1.>?[~;:中!@#$%^&*()_" + account;
    }
}
