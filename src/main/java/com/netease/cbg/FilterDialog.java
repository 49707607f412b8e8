/*
 * Collects FilterItem rows and edits the search params Bundle of the activity, which must be a
 * BaseSearchActivity. Call prepare before show, so the inputs exist and are filled from the
 * params. Confirming runs apply, which saves each row, joins the row summaries with "；" and writes
 * them into the anchor row.
 */
package com.netease.cbg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.tx2cbg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog of "≥ value" inputs for a search screen. Confirming writes the values into the screen's
 * search params and shows them in the row that opened it (its condition_value text).
 */
public class FilterDialog {
    private Activity activity;
    private View anchor;
    private List<FilterItem> items = new ArrayList<FilterItem>();
    private LinearLayout content;

    public FilterDialog(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void addItem(FilterItem item) {
        items.add(item);
    }

    /**
     * Builds the inputs, filled with the values already set.
     */
    public void prepare() {
        Bundle params = ((BaseSearchActivity) activity).params;
        // Converts 16 dp to pixels, so a density of 2.0 gives 32 px of padding on the left, top
        // and right.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        for (FilterItem item : items) {
            content.addView(item.createView(params));
        }
    }

    public void show(String title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply();
                    }
                }).show();
    }

    private void apply() {
        // The same Bundle that prepare read, so saved values stay in the activity for later
        // searches.
        Bundle params = ((BaseSearchActivity) activity).params;
        StringBuilder summary = new StringBuilder();
        for (FilterItem item : items) {
            // A failed parse throws before putString runs, so this row keeps its previous param
            // value and is left out of the summary.
            if (!item.saveValue(params)) {
                Toast.makeText(activity, item.label + " 请输入数字", Toast.LENGTH_SHORT).show();
                continue;
            }
            String text = item.getSummary(params);
            // Rows with no value return an empty summary and add no separator.
            if (text.length() > 0) {
                if (summary.length() > 0) {
                    summary.append("；");
                }
                summary.append(text);
            }
        }
        // The anchor text is replaced on every confirm, so it becomes blank when no row has a
        // value.
        TextView value = (TextView) anchor.findViewById(R.id.condition_value);
        if (value != null) {
            value.setText(summary.toString());
        }
    }
}
