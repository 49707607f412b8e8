/*
 * Bottom dialog with two wheel pickers, each filled from and written back to its own
 * SelectConditionParser. Both parsers have to be set before onCreate. onCreate sizes and styles
 * the wheels, loads each parser's texts and selected position, and attaches the first wheel's item
 * listener one second later. Changes on the first wheel are reported through
 * OnConditionSelectListener, and the caller can then load new options into either wheel with
 * setData. Confirm writes both wheels' current positions into their parsers, applies them, and
 * then calls the confirm listener.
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

import java.util.List;

/**
 * Description: 2个selector
 */
public class SelectCombineDialog extends BottomDialog implements View.OnClickListener {
    private SelectConditionParser parser0;
    private SelectConditionParser parser1;
    private OnConditionSelectListener conditionSelectListener;
    private WheelView wheelView0;
    private WheelView wheelView1;
    /**
     * The last first-wheel position that was reported. It starts at -1 and is reset in onCreate to
     * parser0's selected position, so landing on that starting position does not fire the
     * listener.
     */
    private int selectedIndex = -1;
    private View.OnClickListener confirmClickListener;

    public SelectCombineDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1461)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1461);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_combine);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        wheelView0 = findViewById(R.id.wv_select0);
        wheelView1 = findViewById(R.id.wv_select1);
        int selSize0 = parser0.getSelectionTexts().size();
        selectedIndex = parser0.getSelectedPosition();
        // Wheel height follows the longer of the two lists: more than two entries gives five
        // visible rows, otherwise three. For example, lists of 2 and 1 give a max of 2 and three
        // rows.
        int max = Math.max(selSize0, parser1.getSelectionTexts().size());
        if (max > 4) {
            wheelView0.setWheelSize(5);
            wheelView1.setWheelSize(5);
        } else if (max > 2) {
            wheelView0.setWheelSize(5);
            wheelView1.setWheelSize(5);
        } else {
            wheelView0.setWheelSize(3);
            wheelView1.setWheelSize(3);
        }

        // With Skin.None and a transparent background, only text colour and size mark the centred
        // item.
        wheelView0.setSkin(WheelView.Skin.None);
        WheelView.WheelViewStyle style0 = new WheelView.WheelViewStyle();
        style0.selectedTextColor = Color.BLACK;
        style0.textColor = Color.GRAY;
        style0.selectedTextSize = 16;
        style0.backgroundColor = Color.TRANSPARENT;
        wheelView0.setStyle(style0);
        wheelView0.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView0.setWheelData(parser0.getSelectionTexts());
        wheelView0.setSelection(parser0.getSelectedPosition());

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        wheelView1.setSkin(WheelView.Skin.None);
        WheelView.WheelViewStyle style1 = new WheelView.WheelViewStyle();
        style1.selectedTextColor = Color.BLACK;
        style1.textColor = Color.GRAY;
        style1.selectedTextSize = 16;
        style1.backgroundColor = Color.TRANSPARENT;
        wheelView1.setStyle(style1);
        wheelView1.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView1.setWheelData(parser1.getSelectionTexts());
        wheelView1.setSelection(parser1.getSelectedPosition());
        // The item listener is attached 1000 ms after onCreate, so selection changes made before
        // then are not reported.
        wheelView0.postDelayed(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1460)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1460);
                } else {
                    wheelView0.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                        public static Thunder thunder;

                        @Override
                        public void onItemSelected(int position, Object o) {
                            if (thunder != null) {
                                Class[] argTypes = new Class[]{int.class, Object.class};
                                if (ThunderUtil.canDrop(new Object[]{position, o}, argTypes, this, thunder, false, 1459)) {
                                    ThunderUtil.dropVoid(new Object[]{position, o}, argTypes, this, thunder, false, 1459);
                                    return;
                                }
                            }
                            // Only real changes are reported: a listener must be present and the
                            // position must differ from selectedIndex. Moving from 2 to 3 fires
                            // once; landing on 3 again does not.
                            if (conditionSelectListener != null && selectedIndex != position) {
                                selectedIndex = position;
                                conditionSelectListener.onConditionSelect(position);
                            }
                        }
                    });
                }
            }
        }, 1000);

        findViewById(R.id.layout_center_divider).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces one wheel's items. selIndex 0 targets the first wheel and 1 the second, which is
     * also made visible; any other value is ignored. Call this only after onCreate, because the
     * wheel fields are null before it.
     */
    public void setData(List<String> selections, int selIndex) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{List.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{selections, selIndex}, argTypes, this, thunder, false, 1462)) {
                ThunderUtil.dropVoid(new Object[]{selections, selIndex}, argTypes, this, thunder, false, 1462);
                return;
            }
        }
        if (selIndex == 0) {
            wheelView0.smoothScrollToPosition(0);
            wheelView0.setWheelData(selections);
        }else if(selIndex == 1){
            wheelView1.smoothScrollToPosition(0);
            wheelView1.setVisibility(View.VISIBLE);
            wheelView1.setWheelData(selections);
        }
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1463)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1463);
                return;
            }
        }
        if (v.getId() == R.id.btn_confirm) {
            // 获取选择结果
            parser0.toggleSelected(wheelView0.getCurrentPosition(), true);
            parser0.apply();
            parser1.toggleSelected(wheelView1.getCurrentPosition(), true);
            parser1.apply();
            if (confirmClickListener != null) {
                confirmClickListener.onClick(v);
            }
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmClickListener = listener;
    }

    /**
     * Receives the new position of the first wheel; the second wheel has no item listener.
     */
    public interface OnConditionSelectListener {
        void onConditionSelect(int selectIndex);
    }

    public void setConditionParser0(SelectConditionParser conditionParser) {
        parser0 = conditionParser;
    }

    public void setConditionParser1(SelectConditionParser conditionParser) {
        parser1 = conditionParser;
    }

    public void setOnConditionSelectListener(OnConditionSelectListener listener) {
        conditionSelectListener = listener;
    }

    public static Thunder thunder;
}
