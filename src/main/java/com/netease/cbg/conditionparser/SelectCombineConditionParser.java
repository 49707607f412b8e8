/*
 * Shows two select conditions in one combined dialog and one summary text. The constructor takes
 * the parsers of condition0 and condition1, which must be SelectConditionParser instances or the
 * casts throw. onClick opens a fresh dialog bound to both parsers, and when the second condition
 * is related, each pick in the first list reloads the second list from the key of that pick.
 * Confirming closes the dialog and refreshes the activity. Every method and listener first offers
 * the call to its own Thunder hook, which can replace the body.
 */
package com.netease.cbg.conditionparser;

import android.view.View;

import com.netease.cbg.dialog.SelectCombineDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;

import java.util.List;

public class SelectCombineConditionParser extends BaseCombineConditionParser {
	public static Thunder thunder;
	private SelectConditionParser firstParser;
	private SelectConditionParser secondParser;

	public SelectCombineConditionParser(Condition combineCondition) {
		super(combineCondition);

		firstParser = (SelectConditionParser) condition0.getParser();
		secondParser = (SelectConditionParser) condition1.getParser();
	}

	@Override
	public void onClick(final IConditionActivity activity) {
		if (thunder != null) {
			Class[] paramTypes = {IConditionActivity.class};
			if (ThunderUtil.canDrop(new Object[]{activity}, paramTypes, this, thunder, false, 1309)) {
				ThunderUtil.dropVoid(new Object[]{activity}, paramTypes, this, thunder, false, 1309);
				return;
			}
		}
		super.onClick(activity);
		// A new dialog is built on each click, and the listeners below capture it and the
		// activity, which is why both are final.
		final SelectCombineDialog dialog = new SelectCombineDialog(activity.getActivity());
		dialog.setConditionParser0(firstParser);
		dialog.setConditionParser1(secondParser);
		dialog.setOnConfirmClickListener(new View.OnClickListener() {
			public static Thunder thunder;

			@Override
			public void onClick(View v) {
				if (thunder != null) {
					Class[] paramTypes = {View.class};
					if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 1307)) {
						ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 1307);
						return;
					}
				}
				dialog.dismiss();
				activity.refresh();
			}
		});
		dialog.setOnConditionSelectListener(new SelectCombineDialog.OnConditionSelectListener() {
			public static Thunder thunder;

			@Override
			public void onConditionSelect(int position) {
				if (thunder != null) {
					Class[] paramTypes = {int.class};
					if (ThunderUtil.canDrop(new Object[]{position}, paramTypes, this, thunder, false, 1308)) {
						ThunderUtil.dropVoid(new Object[]{position}, paramTypes, this, thunder, false, 1308);
						return;
					}
				}
				// The cast needs a related second condition to use a RelatedSelectConditionParser.
				// The position is turned into the first parser's key, and that key's entry
				// supplies the texts loaded into list 1 of the dialog.
				if (condition1.isRelate()) {
					String parentKey = firstParser.getKeyByIndex(position);
					List<String> secondTexts = ((RelatedSelectConditionParser) secondParser).getSelectTexts(parentKey);
					if (secondTexts != null) {
						dialog.setData(secondTexts, 1);
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public String getShowText() {
		if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1310)) {
			return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1310);
		}
		// The second text is shown as it is, even when it has no value: texts A and B give "A/B".
		// Without a first value the summary is only the not-limit text.
		if (firstParser.hasValue()) {
			String format = "%s/%s";
			return String.format(format, firstParser.getShowText(), secondParser.getShowText());
		} else {
			return "不限";
		}

	}
}
