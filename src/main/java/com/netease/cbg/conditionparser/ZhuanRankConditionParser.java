/*
 * Filters by turn count and level, like the grade parser, but only for turns 0 to 3 and levels up
 * to 142. Only the lower end is edited and sent: onConfirm stores min_zhuan and grade_low with a
 * has_data flag, and setQueryParam packs them into one equip_level value. getShowText still prints
 * a full range, filling the upper end from stored values or the defaults 3 and 142. Before any
 * confirm, has_data is false, so the row shows the no-limit label and no parameter is added. Each
 * method first offers itself to ThunderUtil when the static thunder is set.
 */
package com.netease.cbg.conditionparser;

import android.text.TextUtils;

import com.netease.cbg.dialog.RankSelectDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 转数-等级过滤，只按最低等级查询
 */
public class ZhuanRankConditionParser extends ConditionParser{
    public static Thunder thunder;

    /**
     * Holds levels 0 to 3 with a label at the same index; getShowText indexes labels by the stored
     * turn, so stored turns must lie in 0..3.
     */
    private List<Integer> zhuanLevels=new ArrayList<>();
    private List<String> zhuanLabels=new ArrayList<>();
    private Map<Integer,String> zhuanLabelMap=new HashMap<>();

    public ZhuanRankConditionParser(Condition condition) {
        super(condition);
        initData();
    }

    private void initData(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1366)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1366);
            return;
        }
        zhuanLevels.addAll(Arrays.asList(0,1,2,3));
        zhuanLabels.addAll(Arrays.asList("0转","1转","2转","3转"));
        for(int i = 0; i < zhuanLevels.size(); i++){
            zhuanLabelMap.put(zhuanLevels.get(i),zhuanLabels.get(i));
        }
    }

    public int getMinZhuan(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1367)) {
            return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1367);
        }
        return mCondition.getExtraValues().optInt("min_zhuan",0);
    }

    /**
     * The confirm path shown here writes neither max_zhuan nor grade_high, so reads fall back to 3
     * and an empty string unless something else sets those keys.
     */
    public int getMaxZhuan(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1368)) {
            return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1368);
        }
        return mCondition.getExtraValues().optInt("max_zhuan",3);
    }

    public String getGradeLow(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1369)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1369);
        }
        return mCondition.getExtraValues().optString("grade_low","");
    }

    public String getGradeHigh(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1370)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1370);
        }
        return mCondition.getExtraValues().optString("grade_high","");
    }

    @Override
    public void onClick(final IConditionActivity baseActivity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{baseActivity}, cs, this, thunder, false, 1371)) {
                ThunderUtil.dropVoid(new Object[]{baseActivity}, cs, this, thunder, false, 1371);
                return;
            }
        }
        super.onClick(baseActivity);
        final RankSelectDialog dialog = new  RankSelectDialog(baseActivity.getActivity());
        dialog.setZhuanRankConditionParser(this);
        dialog.show();
        dialog.setOnConfirmListener(new RankSelectDialog.OnConfirmListener() {
            public static Thunder thunder;

            @Override
            public boolean onConfirm() {
                // Only the low level is checked: a value above 142 shows a toast and returns
                // false, while empty or non-numeric text counts as 0 and passes. A JSONException
                // also leaves result false.
                boolean result = false;
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1365)) {
                    result = (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1365);
                } else {
                    try {
                        if(parseGrade(dialog.getGradeLow(),0) > 142){
                            ToastUtils.show(baseActivity.getActivity(),"最低等级不能超过142");
                        }else {
                            // has_data goes in last, so it is set only if the two earlier puts
                            // succeeded.
                            mCondition.getExtraValues().put("min_zhuan",dialog.getZhuanMin());
                            mCondition.getExtraValues().put("grade_low",dialog.getGradeLow());
                            mCondition.getExtraValues().put("has_data",true);
                            baseActivity.refresh();
                            result = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        });
    }

    @Override
    public String getShowText() {
        String showLabel;
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1372)) {
            showLabel = (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1372);
        } else if(mCondition.getExtraValues().optBoolean("has_data")){
            // Example: min_zhuan 2 and an empty grade_low, with no upper values stored, give label
            // 2 with 0, a dash, then label 3 with 142.
            int minZhuan = mCondition.getExtraValues().optInt("min_zhuan",0);
            int maxZhuan = mCondition.getExtraValues().optInt("max_zhuan",3);
            String gradeLow=mCondition.getExtraValues().optString("grade_low","");
            String gradeHigh=mCondition.getExtraValues().optString("grade_high","");
            int min = parseGrade(gradeLow,0);
            int max=parseGrade(gradeHigh,142);
            showLabel = String.format("%s%s级-%s%s级",
                    zhuanLabels.get(minZhuan),
                    min,
                    zhuanLabels.get(maxZhuan),
                    max);
        }else {
            showLabel = "不限";
        }
        return showLabel;
    }

    @Override
    public void setQueryParam(Map<String, String> queryParamMap) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{queryParamMap}, cs, this, thunder, false, 1373)) {
                ThunderUtil.dropVoid(new Object[]{queryParamMap}, cs, this, thunder, false, 1373);
                return;
            }
        }
        if(mCondition.getExtraValues().optBoolean("has_data")){
            int min_zhuan =  getMinZhuan();
            int max_zhuan=getMaxZhuan();
            String gradeLow=mCondition.getExtraValues().optString("grade_low","");
            String gradeHigh=mCondition.getExtraValues().optString("grade_high","");
            // Only equip_level is sent, packed as turn*1000+level: turn 2 with grade_low "60"
            // gives "2060", and an empty grade gives "2000".
            int minGrade=min_zhuan*1000+parseGrade(gradeLow,0);
            int maxGrade=max_zhuan*1000+parseGrade(gradeHigh,142);
            queryParamMap.put("equip_level",minGrade+"");
        }
    }

    /**
     * Falls back to the default for null, empty or unparseable text; parsed numbers are not
     * range-checked here.
     */
    private int parseGrade(String grade, int defaultGrade){
        if (thunder != null) {
            Class[] cs = {String.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{grade, defaultGrade}, cs, this, thunder, false, 1374)) {
                return (Integer) ThunderUtil.drop(new Object[]{grade, defaultGrade}, cs, this, thunder, false, 1374);
            }
        }
        int result = defaultGrade;
        if (!TextUtils.isEmpty(grade)) {
            try {
                result = Integer.valueOf(grade);
            }catch (Exception e){
            }
        }
        return result;
    }

    @Override
    public void apply() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1375)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1375);
            return;
        }
        super.apply();
    }

    /**
     * Returns the internal label list itself rather than a copy.
     */
    public List<String> getZhuanSelections(){
        return  zhuanLabels;
    }


    /**
     * 142 matches the limit checked in onConfirm and the default high grade used in getShowText
     * and setQueryParam.
     */
    public int getMaxGrade(){
        return 142;
    }


    public int getMinGrade(){
        return 0;
    }

}
