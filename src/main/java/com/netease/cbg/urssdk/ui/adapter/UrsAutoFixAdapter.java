/*
 * Builds email-address completions from the typed text and a fixed list of mail domains. `setText`
 * filters the domains, and `getItem` joins each remaining domain to the part the user typed before
 * `@`. `getCount` is 0 while the input is empty, so no suggestions show until text is set.
 */
package com.netease.cbg.urssdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.cbg.urssdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UrsAutoFixAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared, fixed-size domain list, kept in this order in every suggestion list.
     */
    public static final List<String> URS_SUFFIX = Arrays.asList(
            "163.com",
            "126.com",
            "yeah.net",
            "qq.com",
            "sina.com",
            "gmail.com");
    private List<String> suggestions;

    public UrsAutoFixAdapter(Context context) {
        this.context = context;
        this.suggestions = new ArrayList<>();
        // Filled at construction, but `getCount` still reports 0 until `setText` gives non-empty
        // input.
        this.suggestions.addAll(URS_SUFFIX);
    }

    @Override
    public int getCount() {
        return TextUtils.isEmpty(inputText) ? 0 : suggestions.size();
    }

    private String inputText;

    public void setText(String text) {
        this.inputText = text;
        this.suggestions.clear();
        if (!TextUtils.isEmpty(this.inputText)) {
            if (this.inputText.contains("@")) {
                String suffix = this.inputText.substring(this.inputText.indexOf("@") + 1, this.inputText.length());
                if (TextUtils.isEmpty(suffix)) {
                    suggestions.addAll(URS_SUFFIX);
                } else {
                    for (String s : URS_SUFFIX) {
                        if (s.startsWith(suffix) && !TextUtils.equals(suffix, s)) {
                            suggestions.add(s);
                        }
                    }
                }
            } else {
                suggestions.addAll(URS_SUFFIX);
            }
        }
    }

    @Override
    public String getItem(int position) {
        return buildSuggestion(suggestions.get(position));
    }

    private String buildSuggestion(String suffix) {
        return !TextUtils.isEmpty(inputText) ? (inputText.contains("@")) ?
                inputText.substring(0, inputText.indexOf("@")) + "@" + suffix : inputText + "@" + suffix :
                "@" + suffix;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (null == v) {
            v = LayoutInflater.from(context).inflate(R.layout.urs_list_item_urs_fix, parent, false);
        }

        String suggestion = getItem(position);

        TextView textView = (TextView) v.findViewById(R.id.tv_urs);
        textView.setText(suggestion);
        return v;
    }
}
