/*
 * Represents condition types the client does not handle. isSupport reports false, and a tap runs
 * the base click handling and then shows a toast saying that this search type is not supported.
 */
package com.netease.cbg.conditionparser;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.utils.ToastUtils;

public class NotSupportConditionParser extends ConditionParser {
    public static Thunder thunder;
    public NotSupportConditionParser(Condition condition) {
        super(condition);
    }

    @Override
    public void onClick(IConditionActivity activity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, cs, this, thunder, false, 1296)) {
                ThunderUtil.dropVoid(new Object[]{activity}, cs, this, thunder, false, 1296);
                return;
            }
        }
        super.onClick(activity);
        ToastUtils.show(activity.getActivity(), "暂时不支持该搜索类型");
    }

    @Override
    public boolean isSupport() {
        return false;
    }

}
