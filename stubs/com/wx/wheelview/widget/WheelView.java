/* Stand-in for the wheel library com.wx.wheelview (not served here): a list that shows wheelSize rows
 * and selects the item in the middle row. Scrolling snaps an item to the middle and selects it;
 * tapping an item reports it. */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView {
    /**
     * Decoration drawn around the middle row; None draws nothing.
     */
    public enum Skin {
        None
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        /**
         * In sp; the other rows are 14 sp.
         */
        public int selectedTextSize = 16;
    }

    public interface OnWheelItemClickListener {
        void onItemClick(int position, Object data);
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object data);
    }

    private int wheelSize = 3;
    private Skin skin = Skin.None;
    private WheelViewStyle style = new WheelViewStyle();
    private ArrayWheelAdapter wheelAdapter;
    private List<?> data = new ArrayList<>();
    private int currentPosition;
    private OnWheelItemClickListener itemClickListener;
    private OnWheelItemSelectedListener itemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
                    View top = getChildAt(0);
                    int first = getFirstVisiblePosition();
                    // The row more than half scrolled away gives its place to the next one.
                    setSelection(-top.getTop() > top.getHeight() / 2 ? first + 1 : first);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                int position = row - wheelSize / 2;
                if (itemClickListener != null && position >= 0 && position < data.size()) {
                    itemClickListener.onItemClick(position, data.get(position));
                }
            }
        });
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        bindAdapter();
        requestLayout();
    }

    public int getWheelSize() {
        return wheelSize;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        bindAdapter();
    }

    public WheelViewStyle getStyle() {
        return style;
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        wheelAdapter = adapter;
        setAdapter(adapter);
        bindAdapter();
    }

    /**
     * Keeps the current position, moved back into the new data when it falls outside.
     */
    public void setWheelData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        bindAdapter();
        setSelection(currentPosition);
    }

    /**
     * Moves the item at position to the middle row and selects it.
     */
    @Override
    public void setSelection(int position) {
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        super.setSelection(currentPosition);
        if (wheelAdapter != null) {
            wheelAdapter.notifyDataSetChanged();
        }
        if (itemSelectedListener != null && currentPosition < data.size()) {
            itemSelectedListener.onItemSelected(currentPosition, data.get(currentPosition));
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * Height of one row in pixels.
     */
    public int getItemHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getItemHeight() * wheelSize, MeasureSpec.EXACTLY));
    }

    private void bindAdapter() {
        if (wheelAdapter != null) {
            wheelAdapter.bind(this, data);
        }
    }
}
