/*
 * Bottom dialog that combines a grid of selectable options with a seek bar for one numeric
 * condition. It is backed by a SelectConditionParser and an InputConditionParser, and both have to
 * be set before onCreate. Grid taps change only the local selectedPositions list, and the seek bar
 * changes only the value label, so nothing reaches the parsers until confirm copies both into them
 * and applies. The seek bar's progress is treated as a percentage of the input parser's maximum.
 * updateProgress turns that percentage into a value and slides the value label along the bar. The
 * initial position is set from a layout listener, because widths are zero until layout.
 */
package com.netease.cbg.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.SelectInputAdapter;
import com.netease.cbg.conditionparser.InputConditionParser;
import com.netease.cbg.conditionparser.SelectConditionParser;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectInputDialog extends BottomDialog implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    private SelectConditionParser selectParser;
    private InputConditionParser inputParser;
    private View.OnClickListener confirmClickListener;
    private GridView typesGrid;
    private View progressLayout;
    private SeekBar seekBar;
    private TextView minProgressView;
    private TextView currentProgressView;
    private TextView maxProgressView;
    private TextView inputNameView;
    private SelectInputAdapter typesAdapter;
    /**
     * Grid positions that are currently ticked. onItemClick edits this list, and confirm copies it
     * into selectParser.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Guards the layout listener so the initial seek bar position is applied only once.
     */
    private boolean progressInitialized;

    public SelectInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1465)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1465);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_input);

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        typesGrid = findViewById(R.id.gv_types);
        minProgressView = findViewById(R.id.tv_min_progress);
        currentProgressView = findViewById(R.id.tv_current_progress);
        maxProgressView = findViewById(R.id.tv_max_progress);
        seekBar = findViewById(R.id.seek_bar);
        inputNameView = findViewById(R.id.tv_input_name);

        seekBar.setOnSeekBarChangeListener(this);
        progressLayout = findViewById(R.id.layout_current_progress);

        typesGrid.setOnItemClickListener(this);
        typesAdapter = new SelectInputAdapter(getContext());
        typesAdapter.setDatas(selectParser.getSelectionTexts());
        // The list is handed to the adapter before it is filled from the parser. onItemClick later
        // edits this same field and then calls notifyDataSetChanged.
        typesAdapter.setSelections(selectedPositions);
        selectedPositions.addAll(selectParser.getSelectedPositions());
        typesGrid.setAdapter(typesAdapter);

        minProgressView.setText("" + inputParser.getMinValue());
        maxProgressView.setText("" + inputParser.getMaxValue());
        inputNameView.setText(inputParser.getCondition().name);

        // Both start at 0 and stay 0 if the stored value is not an integer string.
        int current = 0;
        int progressPercent = 0;
        try {
            // The value is clamped to the range 0 to getMaxValue and turned into a whole percent:
            // 30 out of 200 gives (int) 15.0 = 15. A maximum of 0 clamps the value to 0, and 0f/0
            // is NaN, which casts to 0, so no exception is thrown.
            current = Integer.valueOf(inputParser.getValue());
            current = Math.min(inputParser.getMaxValue(), current);
            current = Math.max(0, current);
            progressPercent = (int) (current * 1.0f * 100 / inputParser.getMaxValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int curVal = current;
        final int percent = progressPercent;

        progressLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public static Thunder thunder;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom}, argTypes, this, thunder, false, 1464)) {
                        ThunderUtil.dropVoid(new Object[]{v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom}, argTypes, this, thunder, false, 1464);
                        return;
                    }
                }
                // Runs on every layout pass but acts only once, after progressLayout has a width,
                // because updateProgress works out the label offset from that width.
                if (!progressInitialized && progressLayout.getWidth() > 0) {
                    progressInitialized = true;

                    seekBar.setProgress(percent);
                    updateProgress(percent);
                    // Writes the exact stored value over the one updateProgress derived from the
                    // rounded percent. With maximum 7 and value 3, the percent is 42, and
                    // updateProgress alone would show (int) 2.94 = 2.
                    currentProgressView.setText("" + curVal);
                }
            }
        });
    }

    public void setSelectConditionParser(SelectConditionParser conditionParser) {
        selectParser = conditionParser;
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1466)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1466);
                return;
            }
        }
        if (v.getId() == R.id.btn_confirm) {
            // Each option index is set to selected or unselected from selectedPositions, so the
            // parser ends up matching the grid exactly.
            for (int i = 0; i < selectParser.getSelectionTexts().size(); i++) {
                selectParser.toggleSelected(i, selectedPositions.contains(i));
            }
            selectParser.apply();
            // The value applied is the label text, as last written by updateProgress or the layout
            // listener.
            inputParser.setValue(currentProgressView.getText().toString());
            inputParser.apply();

            if (confirmClickListener != null) {
                confirmClickListener.onClick(v);
            }
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmClickListener = listener;
    }

    public void setInputConditionParser(InputConditionParser conditionParser) {
        inputParser = conditionParser;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, position, id}, argTypes, this, thunder, false, 1467)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, position, id}, argTypes, this, thunder, false, 1467);
                return;
            }
        }
        // In single choice the list is cleared first: tapping a new item leaves only that item,
        // and tapping the selected one leaves none. In multi choice the tapped item is simply
        // toggled.
        boolean exist = selectedPositions.contains(position);
        if (!selectParser.isMultiChoice()) {
            selectedPositions.clear();
        }
        if (!exist) {
            selectedPositions.add(position);
        } else {
            // The Integer cast makes remove drop that value rather than the element at that index.
            selectedPositions.remove((Integer) position);
        }
        typesAdapter.notifyDataSetChanged();
    }

    private void updateProgress(int progress) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{progress}, argTypes, this, thunder, false, 1468)) {
                ThunderUtil.dropVoid(new Object[]{progress}, argTypes, this, thunder, false, 1468);
                return;
            }
        }
        // Maps the progress to an x offset inside the bar's padding, centres the label on it, and
        // caps it so the label stays clear of the right padding. Example: width 500, paddings 20,
        // label width 60, progress 50 gives 230 + 20 = 250, minus 30 is 220, which is below the
        // cap of 420.
        int paddingToCurrent = (int) ((progressLayout.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 1.0f * progress / 100) + seekBar.getPaddingLeft();
        int leftMargin = paddingToCurrent - currentProgressView.getWidth() / 2;
        int rightDistance = (progressLayout.getWidth() - currentProgressView.getWidth() - seekBar.getPaddingRight());
        leftMargin = Math.min(rightDistance, leftMargin);
        progressLayout.setPadding(leftMargin, 0, 0, 0);
        // Converts the percent to a value, truncating: progress 50 with maximum 200 gives 100.
        int current = (int) ((progress * 1.0 / 100) * inputParser.getMaxValue());
        currentProgressView.setText("" + current);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{SeekBar.class, int.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{seekBar, progress, fromUser}, argTypes, this, thunder, false, 1469)) {
                ThunderUtil.dropVoid(new Object[]{seekBar, progress, fromUser}, argTypes, this, thunder, false, 1469);
                return;
            }
        }
        // fromUser is not checked, so every progress change reported here moves the label.
        updateProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static Thunder thunder;
}
