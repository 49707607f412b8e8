/*
 * Keeps the recently browsed equipment list for the current product, with at most 20 entries
 * stored as private app files: one JSON file per equipment, plus an index file that lists those
 * file names newest first. getInstance hands out one shared manager and rebuilds it when the
 * current identifier changes. The constructor loads the records back through loadRecords, which
 * reads the index and then each listed file. addEquipInfo, removeOneRecord and clearRecords change
 * the in-memory list, touch the matching equipment files, and call saveIndex so the index on disk
 * follows the list. Each method first offers its call to ThunderUtil through the static thunder
 * field and runs its own body only when that call is not taken.
 */
package com.netease.cbg.common;

import android.content.Context;

import com.netease.cbg.CbgApp;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestBrowseManager {
    /**
     * Shared manager, replaced by getInstance whenever isIdentifierChanged reports a different
     * identifier.
     */
    private static LatestBrowseManager instance = null;
    /**
     * Field initializers run before the constructor body, so context and currentIdentifier are
     * already set when the constructor calls loadRecords.
     */
    private Context context = CbgApp.getContext();
    /**
     * Captured once per manager; loadRecords keeps only equipment whose product equals it, and
     * isIdentifierChanged compares it with the current setting.
     */
    private String currentIdentifier = SettingData.getCurrentIdentifier();

    /**
     * Persisted records, newest at index 0; this order is the order saveIndex writes to the index
     * file.
     */
    private List<Equip> equipRecords;//TODO 考虑释放内存
    /**
     * Starts as a copy of the loaded records and gets every added equipment at the front, but
     * nothing in this class removes, deduplicates or clears it, so checkBrowsed still finds
     * equipment that was removed from equipRecords.
     */
    private List<Equip> browsedEquips;

    public LatestBrowseManager(){
        equipRecords = loadRecords();
        // Covers a null coming back through the ThunderUtil route of loadRecords; its own body
        // returns an empty list on failure.
        if(equipRecords == null) equipRecords = new ArrayList<Equip>();
        browsedEquips = new ArrayList<Equip>();
        browsedEquips.addAll(equipRecords);
    }

    /**
     * Synchronized so concurrent first calls build only one manager; after a product switch the
     * caller gets a fresh manager whose records are loaded for the new identifier.
     */
    public static synchronized LatestBrowseManager getInstance(){
        // When thunder is set and ThunderUtil.canDrop accepts the call under its number, the
        // result comes from ThunderUtil.drop instead; every method below opens with the same check
        // under its own number.
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1037)){
            return (LatestBrowseManager)
                    ThunderUtil.drop(new Object[0], null, null, thunder, true, 1037);
        }else {
            if (instance == null || instance.isIdentifierChanged()) {
                instance = new LatestBrowseManager();
            }
            return instance;
        }
    }

    private boolean isIdentifierChanged(){
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1038)){
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder,
                    false, 1038);
        }else {
            // Compares the identifier captured when this manager was built with the one
            // SettingData reports now.
            return currentIdentifier != SettingData.getCurrentIdentifier();
        }
    }

    //只把记录返回，在使用方修改记录的话无效
    public synchronized List<Equip> getCurrentEquipList(){
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1039)){
            return (List<Equip>) ThunderUtil.drop(new Object[0], null, this, thunder,
                    false, 1039);
        }else {
            // The list is new, but the Equip objects in it are the same ones held in equipRecords;
            // with no records the caller gets an empty list.
            List<Equip> ret = new ArrayList<Equip>();
            if (equipRecords != null) {
                for (Equip equip : equipRecords) {
                    try {
                        ret.add(equip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Cap on stored records: when adding would take the count past 20, the oldest record is
     * dropped first.
     */
    private final int MAX_SPACER = 20;
    /**
     * Files are resolved through the context argument here, not the context field.
     */
    public synchronized void addEquipInfo(Context context, Equip equip){
        if(thunder != null && ThunderUtil.canDrop(new Object[]{context, equip},
                new Class[]{Context.class, Equip.class}, this, thunder, false, 1040)){
            ThunderUtil.dropVoid(new Object[]{context, equip},
                    new Class[]{Context.class, Equip.class}, this, thunder, false, 1040);
        }else {
            String equipFileName = getEquipFileName(equip);
            int nCount = equipRecords.size();//TODO getCurrentEquipList()需要注意
            // Only the first match is removed, and the loop stops right after removing it, because
            // continuing a for-each over a list that was just changed throws
            // ConcurrentModificationException; nCount then holds the size without the duplicate.
            for(Equip item : equipRecords)//重复的记录删除最原始的
                if(Equip.isEquipEqual(item, equip)){
                    equipRecords.remove(item);
                    --nCount;
                    break;
                }

            String prefix = getFilePrefix();
            int index = -1;
            //分两步：①保存文件②更新索引
            //删除文件（保证文件的数目不超过20）
            if(nCount+1 > MAX_SPACER){
                index = equipRecords.size()-1;
                Equip e = equipRecords.remove(index);
                if(e != null){
                    File f = context.getFileStreamPath(prefix+getEquipFileName(e));
                    if(f.exists())
                        f.delete();
                }
            }
            // browsedEquips gets the equipment even when it was a duplicate, so it can hold
            // repeats.
            browsedEquips.add(0, equip);
            equipRecords.add(0, equip);//也就是数组头部永远是最新的浏览记录
            prefix += equipFileName;
            try {
                // Any earlier file for the same equipment is deleted before the fresh JSON is
                // written under the same name.
                File f = context.getFileStreamPath(prefix);
                if (f.exists())
                    f.delete();
                try {
                    // Write failures are swallowed and saveIndex still runs; loadRecords later
                    // skips any listed file it cannot read or parse.
                    FileOutputStream fos = context.openFileOutput(prefix, Context.MODE_PRIVATE);
                    try {
                        fos.write(JsonUtil.toJson(equip).toString().getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //更新索引
                saveIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean checkBrowsed(Equip equip){
        if(thunder != null && ThunderUtil.canDrop(new Object[]{equip}, new Class[]{Equip.class}, this, thunder, false, 1041)){
            return (Boolean) ThunderUtil.drop(new Object[]{equip}, new Class[]{Equip.class}, this, thunder,
                    false, 1041);
        }else {
            // Matches with Equip.isEquipEqual against browsedEquips, not equipRecords, so removal
            // and clearing do not change the answer.
            boolean ret = false;
            if (browsedEquips != null) {
                for (Equip temp : browsedEquips) {
                    if (Equip.isEquipEqual(temp, equip)) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }
    }

    //删掉单条浏览记录
    public synchronized void removeOneRecord(Equip equip){
        if(thunder != null && ThunderUtil.canDrop(new Object[]{equip}, new Class[]{Equip.class}, this, thunder, false, 1042)){
            ThunderUtil.dropVoid(new Object[]{equip}, new Class[]{Equip.class}, this, thunder,
                    false, 1042);
        }else {
            // Entries are matched by file name, that is by product, serverid and game_ordersn,
            // rather than by Equip.isEquipEqual, and only the first match in the list is taken.
            String prefix = getFilePrefix();
            String fileName = getEquipFileName(equip);//要删除的文件的名字
            for (int i = 0; i < equipRecords.size(); ++i) {
                String tFileName = getEquipFileName(equipRecords.get(i));//遍历过程中的文件的名字
                if (!fileName.equals(tFileName))
                    continue;
                Equip e = equipRecords.remove(i);
                if (e != null)
                    equipRecords.remove(e);
                break;
            }

            // The index is rewritten and the file path deleted even when no entry matched, so a
            // leftover file for this equipment is still removed.
            saveIndex();
            File f = context.getFileStreamPath(prefix + fileName);
            if (f.exists())
                f.delete();
        }
    }

    /**
     * Writes each record's file name in list order as a JSON array to the prefix plus index,
     * replacing the earlier index; open and write failures are ignored.
     */
    private void saveIndex(){
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1043)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder,
                    false, 1043);
        }else {
            //保存索引。顺序记录当前的浏览记录的文件名
            //FIXME：由于效率问题，可以把所有记录保存到一个文件中
            JSONArray array = new JSONArray();
            for (int i = 0; i < equipRecords.size(); ++i) {
                String index = getEquipFileName(equipRecords.get(i));
                array.put(index);
            }
            String prefix = getFilePrefix();
            prefix += "index";
            try {
                FileOutputStream fos = context.openFileOutput(prefix, Context.MODE_PRIVATE);
                try {
                    fos.write(array.toString().getBytes());
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    //清空全部浏览记录
    public synchronized void clearRecords() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1044)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder,
                    false, 1044);
        }else {
            // Deletes each record's file and then the index. Once the list is emptied, saveIndex
            // writes an empty JSON array as the new index, so a later load finds no records;
            // browsedEquips is left as it is.
            int count = equipRecords.size();
            String prefix = getFilePrefix();
            for (int i = 0; i < count; ++i) {
                String fileName = getEquipFileName(equipRecords.get(i));
                File f = context.getFileStreamPath(prefix + fileName);
                if (f.exists())
                    f.delete();
            }
            File f = context.getFileStreamPath(prefix + "index");
            if (f.exists())
                f.delete();
            equipRecords.clear();
            saveIndex();
        }
    }

    /**
     * Reads the index as a JSON array of file names, then parses each named file into an Equip. A
     * missing or unparsable index gives an empty list, while a listed file that cannot be read or
     * parsed is skipped and the rest still load.
     */
    private List<Equip> loadRecords(){
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1045)){
            return (List<Equip>) ThunderUtil.drop(new Object[0], null, this, thunder,
                    false, 1045);
        }else {
            List<Equip> es = new ArrayList<Equip>();
            String prefix = getFilePrefix();
            JSONArray array;
            try {
                String content = FileUtil.readStreamString(context.openFileInput(prefix + "index"));
                array = new JSONArray(content);
            } catch (IOException e) {
                return es;
            } catch (JSONException e) {
                return es;
            }
            for (int i = 0; i < array.length(); ++i) {
                try {
                    String fileName = array.getString(i);
                    String content = FileUtil.readStreamString(context.openFileInput(prefix + fileName));
                    Equip equip = Equip.parse(new JSONObject(content));
                    // Keeps only equipment whose product equals the identifier captured at
                    // construction; with a null identifier nothing is kept.
                    if (currentIdentifier != null && currentIdentifier.equals(equip.product))
                        es.add(equip);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return es;
        }
    }

    /**
     * Every stored file name starts with this prefix, which ends in the current product
     * identifier, so each product has its own index and equipment files.
     */
    private String getFilePrefix(){
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1046)){
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder,
                    false, 1046);
        }else {
            return "latest_brows_v3_" + ProductFactory.getCurrent().getIdentifier();
        }
    }

    private String getEquipFileName(Equip equip){
        if(thunder != null && ThunderUtil.canDrop(new Object[]{equip}, new Class[]{Equip.class}, this, thunder, false, 1047)){
            return (String) ThunderUtil.drop(new Object[]{equip}, new Class[]{Equip.class}, this, thunder,
                    false, 1047);
        }else {
            // Example: product abc, serverid 7 and game_ordersn 100 give v3_abc_7_100, which is
            // then appended to the prefix to form the actual file name.
            return String.format("v3_%s_%s_%s", equip.product,equip.serverid,equip.game_ordersn);
        }
    }
    /**
     * Static hook read at the start of each method; while it is null, every method runs its own
     * body.
     */
    public static Thunder thunder;

}
