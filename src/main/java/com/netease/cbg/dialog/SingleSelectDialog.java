/*
 * Shows a bottom dialog with one scrolling wheel of option texts taken from a
 * SelectConditionParser, and writes the chosen option back into that parser. The parser has to be
 * supplied through setConditionParser before the dialog is shown, because onCreate reads its texts
 * and selected position right away. Tapping a wheel item only moves the wheel. Nothing is
 * committed until the confirm button is pressed. Confirm marks the current wheel position as
 * selected, calls apply on the parser, and then notifies the optional confirm listener.
 */
package com.netease.cbg.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.conditionparser.SelectConditionParser;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.BottomDialog;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

public class SingleSelectDialog extends BottomDialog implements View.OnClickListener {
    /**
     * When this field is non-null, each overridden method first passes its arguments to
     * ThunderUtil.canDrop. If that returns true, it calls dropVoid and returns early, skipping the
     * rest of the body. When the field is null, the normal body always runs.
     */
    public static Thunder thunder;
    private View.OnClickListener confirmClickListener;
    private WheelView wheelView;
    private SelectConditionParser conditionParser;

    public SingleSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1471)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1471);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_single_select);

        wheelView = findViewById(R.id.wv_select);
        // This throws a NullPointerException if setConditionParser was not called before the
        // dialog was created.
        int itemCount = conditionParser.getSelectionTexts().size();
        // The number of visible rows depends only on the item count. For example, 6 items or 3
        // items both give 5 rows, while 2, 1 or 0 items give 3 rows.
        if (itemCount > 4) {
            wheelView.setWheelSize(5);
        } else if (itemCount > 2) {
            wheelView.setWheelSize(5);
        } else {
            wheelView.setWheelSize(3);
        }

        wheelView.setSkin(WheelView.Skin.None);
        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();
        wheelViewStyle.selectedTextColor = Color.BLACK;
        wheelViewStyle.textColor = Color.GRAY;
        wheelViewStyle.selectedTextSize = 16;
        wheelViewStyle.backgroundColor = Color.TRANSPARENT;
        wheelView.setStyle(wheelViewStyle);
        // The adapter is installed before setWheelData, so the data has something to bind to.
        wheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));

        wheelView.setWheelData(conditionParser.getSelectionTexts());
        // The wheel opens on whatever position the parser currently holds as selected.
        wheelView.setSelection(conditionParser.getSelectedPosition());

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            public static Thunder thunder;

            @Override
            public void onItemClick(int position, Object o) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{int.class, Object.class};
                    if (ThunderUtil.canDrop(new Object[]{position, o}, argTypes, this, thunder, false, 1470)) {
                        ThunderUtil.dropVoid(new Object[]{position, o}, argTypes, this, thunder, false, 1470);
                        return;
                    }
                }
                // A tap only scrolls the wheel to the tapped item. The parser is left unchanged
                // until confirm.
                wheelView.setSelection(position);
            }
        });

        findViewById(R.id.layout_center_divider).setVisibility(View.VISIBLE);
    }

    /**
     * 设置确认按钮点击事件
     *
     * @param listener View.OnClickListener
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{view}, argTypes, this, thunder, false, 1472)) {
                ThunderUtil.dropVoid(new Object[]{view}, argTypes, this, thunder, false, 1472);
                return;
            }
        }
        if (view.getId() == R.id.btn_confirm) {
            // The parser is updated and applied before the external listener runs, so the listener
            // already sees the new selection. The dialog does not dismiss itself here, so closing
            // it is left to that listener.
            conditionParser.toggleSelected(wheelView.getCurrentPosition(), true);
            conditionParser.apply();
            if (confirmClickListener != null) {
                confirmClickListener.onClick(view);
            }
        }
    }

    /**
     * Must be called before the dialog is shown, because onCreate dereferences the parser without
     * a null check.
     */
    public void setConditionParser(SelectConditionParser conditionParser) {
        this.conditionParser = conditionParser;
    }

    public SelectConditionParser getConditionParser() {
        return conditionParser;
    }
}
