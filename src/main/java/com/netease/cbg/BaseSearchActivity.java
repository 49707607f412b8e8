/*
 * Builds a search form entirely in code: a grey scroll view holding a vertical container, to which
 * subclasses add condition rows through the create methods. Every row reads and writes one shared
 * Bundle, and each value-showing row registers a Row whose update re-reads that Bundle, so
 * updateConditionViews can redraw all of them after the params change elsewhere. A row tap opens a
 * dialog, and the chosen value goes into the Bundle through putOrRemove. The search button runs
 * the hooks in order and hands the possibly normalized Bundle to the list screen. The container
 * exists only after onCreate, so subclasses add rows after calling super.onCreate.
 */
package com.netease.cbg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cbg.common.BaseListActivity;
import com.netease.tx2cbg.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Form of a "search the whole server" screen. Subclasses add condition rows to {@code container};
 * each row writes its value into the search params (one Bundle, named {@code params} and
 * {@code searchParams}). The search button runs the hooks (putSearchParams and checkParams, or
 * fillParams and cleanParams), then opens SearchListActivity with the params, the search type as
 * its order_refer.
 *
 * Choice lists are JSON arrays of [value, label] pairs (a plain string is its own value and label).
 * A multiple choice is sent as the values joined by "," ("__" for suggested options); a range
 * as two whole numbers.
 */
public abstract class BaseSearchActivity extends BaseListActivity {
    /**
     * Serves both as the label of the empty-value entry in single choices and as the hint of every
     * value text, so an unset row and an explicitly cleared row look the same.
     */
    private static final String UNLIMITED = "不限";

    protected LinearLayout container;
    protected Bundle params = new Bundle();
    /**
     * Both fields hold the same Bundle only until one of them is reassigned; the rows, the hooks'
     * defaults and search all read params, so writes through a reassigned searchParams would not
     * be sent.
     */
    protected Bundle searchParams = params;

    /**
     * Stays 0 until setSearchType is called, and is sent unchanged as the order_refer extra.
     */
    private int searchType;
    /**
     * Only rows whose shown value depends on params register here; createButtonItem adds nothing,
     * so its text is never refreshed by updateConditionViews.
     */
    private List<Row> rows = new ArrayList<Row>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 10 dp to pixels through dp, e.g. 30 px at density 3.
        int padding = dp(10);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding, padding, padding, padding);
        // Rows are added to container rather than the scroll view, because a ScrollView accepts
        // only one direct child.
        scrollView.addView(container);
        setContentView(scrollView);
    }

    protected void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    // hooks of the two kinds of subclasses; by default they change nothing

    protected void putSearchParams() {
    }

    protected boolean checkParams() {
        return true;
    }

    protected void fillParams() {
    }

    protected boolean cleanParams() {
        // Runs only when checkParams returned true, because search combines the two with a
        // short-circuit or.
        return true;
    }

    protected Bundle normalizeParams(Bundle params) {
        // Receives params itself, so an override may change it in place or return a different
        // Bundle; only the returned one is put in the intent.
        return params;
    }

    protected void addDivider(ViewGroup parent) {
        View divider = new View(this);
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // A full-width line exactly 1 px high, not scaled by density.
        parent.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    protected void addSearchButton() {
        Button button = new Button(this);
        button.setText("搜索");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16);
        container.addView(button, lp);
    }

    protected void initSearchButton() {
        // Each call adds a new button, so calling both addSearchButton and initSearchButton shows
        // two.
        addSearchButton();
    }

    /**
     * Shows in each row the value the params hold now.
     */
    protected void updateConditionViews() {
        for (Row row : rows) {
            row.update();
        }
    }

    protected void initConditionViews() {
        updateConditionViews();
    }

    private void search() {
        // Both fill hooks run before either check, so a check sees the values they wrote; when a
        // check fails, those writes stay in params for the next attempt.
        putSearchParams();
        fillParams();
        if (!checkParams() || !cleanParams()) {
            return;
        }
        Intent intent = new Intent(this, SearchListActivity.class);
        intent.putExtra("params", normalizeParams(params));
        intent.putExtra("order_refer", searchType);
        startActivity(intent);
    }

    // ---- rows ----

    /**
     * A row whose text shows the chosen value; the caller sets its click listener.
     */
    protected View createButtonItem(String label) {
        // The value text starts empty and shows the 不限 hint until the caller sets it.
        return createRowView(label).root;
    }

    protected View createSelectItem(String label, String key, JSONArray choices) {
        return createSingleChoice(label, key, choices);
    }

    protected View createSelectCondition(String label, String key, JSONArray choices) {
        return createSingleChoice(label, key, choices);
    }

    protected View createSingleOptionItem(String label, String key, JSONArray choices) {
        return createSingleChoice(label, key, choices);
    }

    protected View createRadioCondition(String label, String key, JSONArray choices) {
        return createSingleChoice(label, key, choices);
    }

    protected View createOptionItem(String label, String key, JSONArray choices) {
        // Values are joined with "," for the request and labels with "、" for display; a maxCount
        // of 0 means no limit.
        return createMultiChoice(label, key, toChoices(choices), ",", "、", 0);
    }

    protected View createOptionCondition(String label, String key, JSONArray choices) {
        return createMultiChoice(label, key, toChoices(choices), ",", "、", 0);
    }

    protected View createJoinedChoiceCondition(String label, String key, JSONArray choices, String joiner) {
        return createMultiChoice(label, key, toChoices(choices), ",", joiner, 0);
    }

    protected View createLimitedChoiceCondition(String label, String key, JSONArray choices, int maxCount) {
        return createMultiChoice(label, key, toChoices(choices), ",", "、", maxCount);
    }

    /**
     * Multiple choice over the suggested entries first, then the other entries of all.
     */
    protected View createSuggestedOptionItem(String label, String key, JSONArray suggested, JSONArray all) {
        // Duplicates inside suggested stay as separate entries; only entries of all are filtered,
        // against every value seen so far.
        List<String[]> choices = toChoices(suggested);
        Set<String> values = new LinkedHashSet<String>();
        for (String[] choice : choices) {
            values.add(choice[0]);
        }
        for (String[] choice : toChoices(all)) {
            // LinkedHashSet.add returns false for a value already present, so e.g. suggested [a,
            // b] and all [b, c] give the entries a, b, c in that order.
            if (values.add(choice[0])) {
                choices.add(choice);
            }
        }
        return createMultiChoice(label, key, choices, "__", "、", 0);
    }

    protected View createPickerCondition(Activity activity, String label, String key, String[] names, String[] values) {
        // Passing false leaves out the 不限 entry, so once a value is picked the row cannot be
        // cleared through this dialog.
        return createSingleChoice(label, key, toChoices(names, values), false);
    }

    protected View createValueListItem(Activity activity, String label, String key, String[] names, String[] values) {
        return createSingleChoice(label, key, toChoices(names, values), false);
    }

    /**
     * Two-step choice: an area from names/values, then one of that area's servers (serverNames and
     * serverIds keyed by the area value).
     */
    protected View createLinkedPickerCondition(Activity activity, String label, final String key,
                                               String[] names, String[] values, final String subKey,
                                               final Map subNames, final Map subValues) {
        final List<String[]> areas = toChoices(names, values);
        final RowView view = createRowView(label);
        final Row row = new Row() {
            @Override
            void update() {
                // When the area is set but the server is not, only the area label shows; when the
                // area has no server arrays, toChoices yields an empty list and labelOf falls back
                // to the raw server value.
                String area = params.getString(key);
                String text = labelOf(areas, area);
                String server = params.getString(subKey);
                if (area != null && server != null) {
                    text = text + " " + labelOf(toChoices((String[]) subNames.get(area),
                            (String[]) subValues.get(area)), server);
                }
                view.value.setText(text);
            }
        };
        rows.add(row);
        view.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseOne(areas, new OnChosen() {
                    @Override
                    public void onChosen(final String area) {
                        final String[] serverNames = (String[]) subNames.get(area);
                        final String[] serverIds = (String[]) subValues.get(area);
                        // An empty area or an area without server names ends here: the area is
                        // stored or removed, and any server from an earlier area is dropped so the
                        // two keys never disagree.
                        if (TextUtils.isEmpty(area) || serverNames == null) {
                            putOrRemove(key, area);
                            params.remove(subKey);
                            row.update();
                            return;
                        }
                        // Nothing is written until a server is picked, so dismissing the second
                        // dialog keeps the previous area and server unchanged.
                        chooseOne(toChoices(serverNames, serverIds), new OnChosen() {
                            @Override
                            public void onChosen(String server) {
                                putOrRemove(key, area);
                                putOrRemove(subKey, server);
                                row.update();
                            }
                        });
                    }
                });
            }
        });
        return view.root;
    }

    protected View createRangeItem(String label, String minKey, String maxKey, int min, int max) {
        return createRange(label, minKey, maxKey, min, max);
    }

    protected View createRangeCondition(String label, String minKey, String maxKey, int min, int max) {
        return createRange(label, minKey, maxKey, min, max);
    }

    /**
     * Level range from the config's [min, max] pair, as level_min and level_max.
     */
    protected View createLevelRangeItem(JSONArray range) {
        // optInt gives 0 for a missing or non-numeric entry, so [1, 175] gives 1 to 175, but an
        // empty array gives 0 to 0.
        return createRange("等　　级", "level_min", "level_max", range.optInt(0), range.optInt(1));
    }

    protected View createPriceRangeItem(String label, int min, int max) {
        return createRange(label, "price_min", "price_max", min, max);
    }

    protected View createPriceCondition(String label, int min, int max) {
        return createRange(label, "price_min", "price_max", min, max);
    }

    /**
     * "label [value]" with a whole number between min and max.
     */
    protected LinearLayout createMinValueCondition(String label, final String key, final int max, final int min) {
        // Note the parameter order, max before min; min 1 and max 99 give the hint "1-99".
        LinearLayout root = createLabelledRow(label);
        final EditText input = createNumberInput(min + "-" + max);
        root.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bindNumber(input, key, min, max);
        rows.add(new Row() {
            @Override
            void update() {
                showNumber(input, key);
            }
        });
        return root;
    }

    // ---- helpers ----

    private View createSingleChoice(String label, String key, JSONArray choices) {
        return createSingleChoice(label, key, toChoices(choices), true);
    }

    private View createSingleChoice(String label, final String key, List<String[]> list, boolean withUnlimited) {
        final List<String[]> choices = new ArrayList<String[]>();
        if (withUnlimited) {
            // The empty value makes putOrRemove remove the key, which is how choosing 不限 clears
            // the condition.
            choices.add(new String[]{"", UNLIMITED});
        }
        choices.addAll(list);
        final RowView view = createRowView(label);
        final Row row = new Row() {
            @Override
            void update() {
                // A missing key gives "" from labelOf, which lets the 不限 hint show.
                view.value.setText(labelOf(choices, params.getString(key)));
            }
        };
        rows.add(row);
        view.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseOne(choices, new OnChosen() {
                    @Override
                    public void onChosen(String value) {
                        putOrRemove(key, value);
                        row.update();
                    }
                });
            }
        });
        return view.root;
    }

    private View createMultiChoice(String label, final String key, final List<String[]> choices,
                                   final String valueJoiner, final String labelJoiner, final int maxCount) {
        final RowView view = createRowView(label);
        final Row row = new Row() {
            @Override
            void update() {
                // Stored values with no matching entry are shown as their raw text.
                List<String> chosen = split(params.getString(key), valueJoiner);
                List<String> labels = new ArrayList<String>();
                for (String value : chosen) {
                    labels.add(labelOf(choices, value));
                }
                view.value.setText(TextUtils.join(labelJoiner, labels));
            }
        };
        rows.add(row);
        view.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is rebuilt from params on every tap, so ticks made in a
                // cancelled dialog are not remembered.
                final List<String> chosen = split(params.getString(key), valueJoiner);
                String[] labels = new String[choices.size()];
                final boolean[] checked = new boolean[choices.size()];
                for (int i = 0; i < choices.size(); i++) {
                    labels[i] = choices.get(i)[1];
                    checked[i] = chosen.contains(choices.get(i)[0]);
                }
                new AlertDialog.Builder(BaseSearchActivity.this)
                        .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The dialog updates this array in place; only the positive button
                                // reads it.
                                checked[which] = isChecked;
                            }
                        })
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<String> values = new ArrayList<String>();
                                for (int i = 0; i < checked.length; i++) {
                                    if (checked[i]) {
                                        values.add(choices.get(i)[0]);
                                    }
                                }
                                // For example, with maxCount 3 and four entries ticked, the toast
                                // reads 最多选择3项 and params keep their old value.
                                if (maxCount > 0 && values.size() > maxCount) {
                                    Toast.makeText(BaseSearchActivity.this, "最多选择" + maxCount + "项",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Values are joined in entry order, not tap order; with nothing
                                // ticked the joined text is empty and the key is removed.
                                putOrRemove(key, TextUtils.join(valueJoiner, values));
                                row.update();
                            }
                        }).show();
            }
        });
        return view.root;
    }

    private View createRange(String label, final String minKey, final String maxKey, int min, int max) {
        LinearLayout root = createLabelledRow(label);
        // The hints show the allowed bounds, min on the left input and max on the right.
        final EditText minInput = createNumberInput(String.valueOf(min));
        root.addView(minInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView to = new TextView(this);
        to.setText(" - ");
        root.addView(to);
        final EditText maxInput = createNumberInput(String.valueOf(max));
        root.addView(maxInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Each input is clamped on its own to [min, max]; nothing compares the two stored values
        // with each other.
        bindNumber(minInput, minKey, min, max);
        bindNumber(maxInput, maxKey, min, max);
        rows.add(new Row() {
            @Override
            void update() {
                showNumber(minInput, minKey);
                showNumber(maxInput, maxKey);
            }
        });
        return root;
    }

    private EditText createNumberInput(String hint) {
        EditText input = new EditText(this);
        // Only digits can be typed, but a number beyond int range still fails parseInt in
        // bindNumber.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSingleLine();
        input.setHint(hint);
        input.setGravity(Gravity.CENTER);
        return input;
    }

    /**
     * A typed whole number is kept between min and max; an empty input removes the param.
     */
    private void bindNumber(final EditText input, final String key, final int min, final int max) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every keystroke, so params always mirror the current text.
                String text = s.toString().trim();
                if (text.length() == 0) {
                    params.remove(key);
                    return;
                }
                try {
                    int value = Integer.parseInt(text);
                    // With min 0 and max 100, typing 250 stores 100 while the field still shows
                    // 250 until showNumber rewrites it.
                    params.putInt(key, Math.max(min, Math.min(max, value)));
                } catch (NumberFormatException e) {
                    // Text that does not fit in an int, such as 99999999999, removes the key
                    // instead of storing a clamped value.
                    params.remove(key);
                }
            }
        });
    }

    private void showNumber(EditText input, String key) {
        Object value = params.get(key);
        String text = value == null ? "" : String.valueOf(value);
        // setText fires the watcher again and moves the cursor, so it is skipped when the text
        // already matches; a clamped value such as 100 does replace a typed 250.
        if (!text.equals(input.getText().toString())) {
            input.setText(text);
        }
    }

    private void putOrRemove(String key, String value) {
        // A null or empty value is never stored, so an unset condition is always an absent key.
        if (TextUtils.isEmpty(value)) {
            params.remove(key);
        } else {
            params.putString(key, value);
        }
    }

    private void chooseOne(final List<String[]> choices, final OnChosen onChosen) {
        String[] labels = new String[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            labels[i] = choices.get(i)[1];
        }
        // Tapping an item dismisses the list; backing out calls onChosen not at all.
        new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onChosen.onChosen(choices.get(which)[0]);
            }
        }).show();
    }

    private RowView createRowView(String label) {
        RowView view = new RowView();
        LinearLayout root = createLabelledRow(label);
        TextView value = new TextView(this);
        // Every row's value text gets this same id.
        value.setId(R.id.condition_value);
        value.setTextSize(15);
        value.setTextColor(Color.parseColor("#666666"));
        value.setGravity(Gravity.RIGHT);
        value.setHint(UNLIMITED);
        root.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.root = root;
        view.value = value;
        return view;
    }

    private static List<String[]> toChoices(JSONArray array) {
        List<String[]> choices = new ArrayList<String[]>();
        if (array == null) {
            return choices;
        }
        // optJSONArray returns null for an entry that is not an array, which selects the
        // plain-string branch.
        for (int i = 0; i < array.length(); i++) {
            JSONArray pair = array.optJSONArray(i);
            if (pair != null) {
                // A missing label becomes "" through optString, e.g. ["1"] gives value "1" and an
                // empty label.
                choices.add(new String[]{pair.optString(0), pair.optString(1)});
            } else {
                String value = array.optString(i);
                choices.add(new String[]{value, value});
            }
        }
        return choices;
    }

    private static List<String[]> toChoices(String[] names, String[] values) {
        List<String[]> choices = new ArrayList<String[]>();
        if (names == null || values == null) {
            return choices;
        }
        // The shorter array sets the count, and each pair is stored value first, then name, to
        // match the JSON form.
        for (int i = 0; i < names.length && i < values.length; i++) {
            choices.add(new String[]{values[i], names[i]});
        }
        return choices;
    }

    private static String labelOf(List<String[]> choices, String value) {
        // Null maps to "" so the hint shows; a value absent from the choices is returned as is.
        if (value == null) {
            return "";
        }
        for (String[] choice : choices) {
            if (value.equals(choice[0])) {
                return choice[1];
            }
        }
        return value;
    }

    private static List<String> split(String value, String joiner) {
        List<String> values = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            // TextUtils.split takes a regular expression, so the joiner is quoted to match
            // literally; unlike String.split it keeps trailing empty parts, so "a," gives "a" and
            // "".
            for (String part : TextUtils.split(value, java.util.regex.Pattern.quote(joiner))) {
                values.add(part);
            }
        }
        return values;
    }

    private int dp(int value) {
        // The product is truncated, e.g. 44 dp at density 2.625 gives 115 px rather than 115.5.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private interface OnChosen {
        void onChosen(String value);
    }

    private abstract static class Row {
        /**
         * Implementations read params and rewrite their views; they must not write params, since
         * updateConditionViews calls them in a loop.
         */
        abstract void update();
    }

    private static class RowView {
        /**
         * The view added to the form and receiving the click listener.
         */
        View root;
        /**
         * The right-aligned text that Row.update rewrites.
         */
        TextView value;
    }

    /** A white row of one condition: its label, then what the caller adds. */
    private LinearLayout createLabelledRow(String label) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(10), 0, dp(10), 0);
        // The 44 dp minimum keeps rows with short content at a uniform height; the row has no
        // vertical padding of its own.
        root.setMinimumHeight(dp(44));
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextSize(15);
        labelView.setTextColor(Color.parseColor("#333333"));
        root.addView(labelView);
        return root;
    }

}
