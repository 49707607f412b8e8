/*
 * Keyword search over equipment names read from the current product's app_equip_name.json config.
 * load parses that file once into a list and a name-keyed map. search runs searchList on a pool
 * thread and delivers the matches through the callback on the UI thread. getKeyByWord resolves an
 * exact name to its key and otherwise returns a new key for the word.
 */
package com.netease.cbg.common;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.EquipSearchKey;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.utils.HandlerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchManager extends KeywordSearchHelper {
    // Hotfix hook: when set, it may take over any method below.
    public static Thunder thunder;
    /**
     * Keyed by name; if two entries share a name, the later one in the list replaces the earlier.
     */
    private Map<String, EquipSearchKey> keyMap = new HashMap<>();
    private List<EquipSearchKey> keyList = new ArrayList<>();

    public SearchManager(ProductFactory factory) {
        super(factory);
        // Loads the keys at construction time, so searches work right away.
        load();
    }

    /**
     * Loads only while keyList is empty. After an IOException the list stays empty, so a later
     * load call tries again.
     */
    @Override
    public synchronized void load() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1127)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1127);
            return;
        }
        if (keyList == null || keyList.size() <= 0) {
            try {
                // Reads from ProductFactory.getCurrent(), not from the factory passed to the
                // constructor.
                keyList = EquipSearchKey.parseList(ProductFactory.getCurrent().readConfigFile("app_equip_name.json"));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            for (EquipSearchKey key : keyList) {
                keyMap.put(key.name, key);
            }
        }
    }

    /**
     * Only one search runs at a time; a call made while one is running is dropped, not queued.
     */
    @Override
    public void search(final String keyword) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{keyword}, types, this, thunder, false, 1130)) {
                ThunderUtil.dropVoid(new Object[]{keyword}, types, this, thunder, false, 1130);
                return;
            }
        }
        if (!mIsSearching) {
            mIsSearching = true;
            TaskThreaPool.get().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread, so keyList is read outside the UI thread.
                    final List<EquipSearchKey> list = searchList(keyword);
                    HandlerUtil.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnSearchCallback != null) {
                                mOnSearchCallback.onSearchBack(list);
                            }
                        }
                    });

                    // The flag is cleared on the worker thread right after posting, so it may
                    // reset before the callback has run.
                    mIsSearching = false;
                }
            });
        }
    }

    /**
     * Runs synchronously on the calling thread. Returns matches in file order, or an empty list
     * when nothing matches.
     */
    public List<EquipSearchKey> searchList(String keyword) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{keyword}, types, this, thunder, false, 1128)) {
                return (List<EquipSearchKey>) ThunderUtil.drop(new Object[]{keyword}, types, this, thunder, false, 1128);
            }
        }
        List<EquipSearchKey> list = new ArrayList<>();
        for (EquipSearchKey key : keyList) {
            if (key.match(keyword)) {
                list.add(key);
            }
        }

        return list;
    }

    @Override
    public void release() {

    }

    @Override
    public EquipSearchKey getKeyByWord(String word) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{word}, types, this, thunder, false, 1129)) {
                return (EquipSearchKey) ThunderUtil.drop(new Object[]{word}, types, this, thunder, false, 1129);
            }
        }
        // Never returns null. An unknown word gets a new key that is not added to the map.
        return keyMap.containsKey(word) ? keyMap.get(word) : new EquipSearchKey(word);
    }
}
