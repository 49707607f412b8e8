/*
 * Pairs a select sub-condition with an input sub-condition, taking their parsers from condition0
 * and condition1 of the base class and editing both in one dialog. The display text fills
 * showTextLogic with the select text and the input value, but only when the select part has a
 * value.
 */
package com.netease.cbg.conditionparser;

import android.view.View;

import com.netease.cbg.dialog.SelectInputDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;

public class SelectInputConditionParser extends BaseCombineConditionParser {
    public static Thunder thunder;
    private SelectConditionParser selectParser;
    private InputConditionParser inputParser;

    public SelectInputConditionParser(Condition c) {
        super(c);
        // The casts throw ClassCastException unless the first sub-condition has a select parser
        // and the second an input parser.
        selectParser = (SelectConditionParser) condition0.getParser();
        inputParser = (InputConditionParser) condition1.getParser();
    }

    @Override
    public void onClick(final IConditionActivity activity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, cs, this, thunder, false, 1337)) {
                ThunderUtil.dropVoid(new Object[]{activity}, cs, this, thunder, false, 1337);
                return;
            }
        }
        super.onClick(activity);
        final SelectInputDialog dialog = new SelectInputDialog(activity.getActivity());
        dialog.setSelectConditionParser(selectParser);
        dialog.setInputConditionParser(inputParser);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] cs = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 1336)) {
                        ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 1336);
                        return;
                    }
                }
                // Confirm only closes the dialog and refreshes the host, since the dialog works on
                // both parsers directly.
                dialog.dismiss();
                activity.refresh();
            }
        });
        dialog.show();
    }

    @Override
    public String getShowText() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1338)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1338);
        }

        String text;
        // With select text A and input 5 the result is showTextLogic formatted with A then 5; with
        // no select value the input is ignored and 不限 is shown.
        if (selectParser.hasValue()) {
            text = String.format(showTextLogic,
                    selectParser.getShowText(), inputParser.getValue());
        } else {
            text = "不限";
        }
        return text;
    }
}
