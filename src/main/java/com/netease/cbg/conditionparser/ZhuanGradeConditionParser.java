/*
 * Filters by a turn count plus a level range. The dialog edits both ends, and onConfirm validates
 * them and writes them into the condition's extra JSON with a has_data flag. getShowText and
 * setQueryParam read the values back. Until has_data is set, the row shows the no-limit label and
 * no query parameters are added. Grade text is parsed leniently, with 0 as the low default and 200
 * as the high default. Each method first offers itself to ThunderUtil when the static thunder is
 * set.
 */
package com.netease.cbg.conditionparser;

import android.text.TextUtils;

import com.netease.cbg.dialog.ZhuanGradeSelectDialog;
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
 * 转数-等级过滤
 */
public class ZhuanGradeConditionParser extends ConditionParser{
    public static Thunder thunder;

    /**
     * Filled once by initData with levels 0 to 4 and a label at the same index; getShowText looks
     * labels up by the stored turn number, so stored turns must lie in 0..4.
     */
    private List<Integer> zhuanLevels=new ArrayList<>();
    private List<String> zhuanLabels=new ArrayList<>();
    private Map<Integer,String> zhuanLabelMap=new HashMap<>();

    public ZhuanGradeConditionParser(Condition condition) {
        super(condition);
        initData();
    }

    private void initData(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1355)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1355);
            return;
        }
        zhuanLevels.addAll(Arrays.asList(0,1,2,3,4));
        zhuanLabels.addAll(Arrays.asList("0转","1转","2转","3转","飞升"));
        for(int i = 0; i < zhuanLevels.size(); i++){
            zhuanLabelMap.put(zhuanLevels.get(i),zhuanLabels.get(i));
        }
    }

    /**
     * When the extra JSON lacks a key, these getters fall back to turns 0 and 4 and to empty grade
     * strings.
     */
    public int getMinZhuan(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1356)) {
            return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1356);
        }
        return mCondition.getExtraValues().optInt("min_zhuan",0);
    }

    public int getMaxZhuan(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1357)) {
            return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1357);
        }
        return mCondition.getExtraValues().optInt("max_zhuan",4);
    }

    public String getGradeLow(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1358)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1358);
        }
        return mCondition.getExtraValues().optString("grade_low","");
    }

    public String getGradeHigh(){
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1359)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1359);
        }
        return mCondition.getExtraValues().optString("grade_high","");
    }

    @Override
    public void onClick(final IConditionActivity baseActivity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{baseActivity}, cs, this, thunder, false, 1360)) {
                ThunderUtil.dropVoid(new Object[]{baseActivity}, cs, this, thunder, false, 1360);
                return;
            }
        }
        super.onClick(baseActivity);
        final ZhuanGradeSelectDialog dialog = new  ZhuanGradeSelectDialog(baseActivity.getActivity());
        dialog.setZhuanGradeConditionParser(this);
        dialog.show();
        dialog.setOnConfirmListener(new ZhuanGradeSelectDialog.OnConfirmListener() {
            public static Thunder thunder;

            @Override
            public boolean onConfirm() {
                // Checks run in order and stop at the first failure, which shows a toast and
                // returns false: low level above 200, high level above 200, max turn below min
                // turn, or equal turns with the low level above the high level. Empty grades count
                // as 0 and 200, so turns 2-2 with low "150" and high "" pass.
                boolean result = false;
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1354)) {
                    result = (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1354);
                } else {
                    try {
                        if(parseGrade(dialog.getGradeLow(),0) > 200){
                            ToastUtils.show(baseActivity.getActivity(),"最低等级不能超过200");
                        }else if(parseGrade(dialog.getGradeHigh(),200) > 200){
                            ToastUtils.show(baseActivity.getActivity(),"最高等级不能超过200");
                        }else if(dialog.getZhuanMax() < dialog.getZhuanMin()){
                            ToastUtils.show(baseActivity.getActivity(),"最低等级不能超过最高等级");
                        } else if(dialog.getZhuanMin() == dialog.getZhuanMax()
                                && parseGrade(dialog.getGradeLow(), 0) > parseGrade(dialog.getGradeHigh(), 200)){
                            ToastUtils.show(baseActivity.getActivity(),"最低等级不能超过最高等级");
                        } else {
                            // Only fully valid input gets here; if a put throws JSONException,
                            // result stays false and keys already put remain.
                            mCondition.getExtraValues().put("min_zhuan",dialog.getZhuanMin());
                            mCondition.getExtraValues().put("max_zhuan",dialog.getZhuanMax());
                            mCondition.getExtraValues().put("grade_low",dialog.getGradeLow());
                            mCondition.getExtraValues().put("grade_high",dialog.getGradeHigh());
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
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1361)) {
            showLabel = (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1361);
        } else if(mCondition.getExtraValues().optBoolean("has_data")){
            int minZhuan = mCondition.getExtraValues().optInt("min_zhuan",0);
            int maxZhuan = mCondition.getExtraValues().optInt("max_zhuan",4);
            String gradeLow=mCondition.getExtraValues().optString("grade_low","");
            String gradeHigh=mCondition.getExtraValues().optString("grade_high","");
            int min = parseGrade(gradeLow,0);
            int max=parseGrade(gradeHigh,200);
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
            if (ThunderUtil.canDrop(new Object[]{queryParamMap}, cs, this, thunder, false, 1362)) {
                ThunderUtil.dropVoid(new Object[]{queryParamMap}, cs, this, thunder, false, 1362);
                return;
            }
        }
        if(mCondition.getExtraValues().optBoolean("has_data")){
            int min_zhuan =  getMinZhuan();
            int max_zhuan=getMaxZhuan();
            String gradeLow=mCondition.getExtraValues().optString("grade_low","");
            String gradeHigh=mCondition.getExtraValues().optString("grade_high","");
            // Turn and level are packed as turn*1000+level: turn 1 with level 80 gives level_min
            // 1080, and turn 4 with an empty high grade gives level_max 4200. Levels up to 200
            // stay below the next thousand.
            int minGrade=min_zhuan*1000+parseGrade(gradeLow,0);
            int maxGrade=max_zhuan*1000+parseGrade(gradeHigh,200);
            queryParamMap.put("level_max",maxGrade+"");
            queryParamMap.put("level_min",minGrade+"");
        }
    }

    /**
     * Returns the default for null, empty or non-numeric text such as "abc" or "80 "; any text
     * that parses is returned as is, even when negative or above 200.
     */
    private int parseGrade(String grade, int defaultGrade){
        if (thunder != null) {
            Class[] cs = {String.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{grade, defaultGrade}, cs, this, thunder, false, 1363)) {
                return (Integer) ThunderUtil.drop(new Object[]{grade, defaultGrade}, cs, this, thunder, false, 1363);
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
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1364)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1364);
            return;
        }
        super.apply();
    }
    /**
     * Returns the internal list itself, so a caller that edits it changes what getShowText prints.
     */
    public List<String> getZhuanSelections(){
        return  zhuanLabels;
    }
    /**
     * The bounds 200 and 0 match the limits checked in onConfirm and the defaults passed to
     * parseGrade.
     */
    public int getMaxGrade(){
        return 200;
    }
    public int getMinGrade(){
        return 0;
    }
}
