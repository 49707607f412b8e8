/*
 * Host callbacks a condition screen offers parsers: start an activity for a condition, expose the
 * activity, refresh.
 */
package com.netease.cbg.conditionparser;

import android.content.Intent;

import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.models.Condition;

public interface IConditionActivity {
    void startActivityForResult(Condition condition, Intent intent);

    NewActivityBase getActivity();

    void refresh();
}
