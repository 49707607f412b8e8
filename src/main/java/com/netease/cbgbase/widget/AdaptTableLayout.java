/*
 * Arranges adapter-supplied cells into rows of a fixed width set by the adapter's column count,
 * leaving the last row short when the cells run out. setAdapter clears the table and rebuilds
 * every row. It inserts a divider between rows and between neighbouring cells, and sizes each cell
 * by layoutMode, which is read from XML or set through setLayoutMode. The adapter can add its own
 * dividers through two hooks; otherwise a blank FrameLayout spacer of getSpacing() pixels is used.
 * A change of layoutMode affects only the next setAdapter call.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.netease.cbgbase.R;

/**
 *
 * 自适应表格
 * <p/>
 * 与传统的表格（TableLayout）不同的是，每行放多少列根据TableAdapter.getColumn() 的定义。
 * <p/>
 * 例如有 5 个元素，每行放 2 个，因此占 3 行，第 3 行只有 1 个元素。而 <code>TableLayout</code>
 * 的行与列一般是根据已知要求设定。
 */
public class AdaptTableLayout extends TableLayout {
    /** 未指定 */
    public final static int LAYOUT_MODE_UNKNOWN = 0;

    /** 每个元素的宽度根据其内容自适应，占的空间不一定和其他元素相等。 */
    public final static int LAYOUT_MODE_WRAP_CONTENT = -2;

    /** 每个元素的宽度为 MATCH_PARENT。 */
    public final static int LAYOUT_MODE_MATCH_PARENT = -1;

    /** 每个元素的 weight 都为 1，占的空间相等。 */
    public final static int LAYOUT_MODE_WEIGHT_EQUAL = -3;

    /**
     * Cell sizing mode. Any value other than the MATCH_PARENT, WRAP_CONTENT and WEIGHT_EQUAL
     * constants, including LAYOUT_MODE_UNKNOWN, adds cells with TableRow's default parameters.
     */
    private int layoutMode;

    public AdaptTableLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public AdaptTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdaptTableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.base_AdaptTableLayout, defStyle, 0);
        // Lets every column shrink, so a row wider than the table is squeezed to fit it.
        setShrinkAllColumns(true);
        layoutMode = a.getInt(R.styleable.base_AdaptTableLayout_layoutMode, LAYOUT_MODE_UNKNOWN);
        a.recycle();
    }

    /**
     * 
     * 设置适配器
     * 
     * @param adapter 适配器
     */
    public void setAdapter(TableAdapter adapter) {
        removeAllViews();

        int count = adapter.getCount(); // number of cells
        int column = adapter.getColumn(); // column of each row

        // Cells sit at even column indices and vertical dividers at the odd indices between them,
        // so only the cell columns stretch. For 3 columns, i runs from 0 to 4 and columns 0, 2 and
        // 4 stretch.
        for (int i = 0; i < column * 2 - 1; i++) {
            if (i % 2 == 0) {
                setColumnStretchable(i, true);
            }
        }

        // This is the ceiling of count / column: 5 cells in 2 columns give 4 / 2 + 1 = 3 rows.
        // column must be positive, because 0 makes the division throw. A count of 0 still gives 1,
        // so one empty row is added.
        int len = (count - 1) / column + 1; // number of row
        for (int i = 0; i < len; i++) {
            // Dividers go only between rows, never above the first row or below the last.
            if (i > 0) {
                addHorizontalDivider(adapter);
            }

            TableRow row = new TableRow(getContext());

            for (int j = 0; j < column; j++) {
                int index = i * column + j;

                // Stops the last row early: 5 cells in 2 columns leave index 4 alone in row 3.
                if (index >= count) {
                    break;
                }

                // A vertical divider goes before every cell except the first one in its row.
                if (j > 0) {
                    addVerticalDivider(row, adapter);
                }

                if (layoutMode == LAYOUT_MODE_MATCH_PARENT) {
                    row.addView(adapter.getView(index, row), new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                } else if (layoutMode == LAYOUT_MODE_WRAP_CONTENT) {
                    row.addView(adapter.getView(index, row), new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                } else if (layoutMode == LAYOUT_MODE_WEIGHT_EQUAL) {
                    // A zero width with weight 1 splits the row's width equally among its cells.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    row.addView(adapter.getView(index, row), params);

                } else {
                    row.addView(adapter.getView(index, row));
                }
            }

            addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addHorizontalDivider(TableAdapter adapter) {
        // The adapter may add its own divider to this table and return true. Otherwise a blank
        // view is added that spans the full width and is getSpacing() pixels tall.
        if (!adapter.addHorizontalDivider(this)) {
            addView(new FrameLayout(getContext()), ViewGroup.LayoutParams.MATCH_PARENT,
                    adapter.getSpacing());
        }
    }

    private void addVerticalDivider(TableRow row, TableAdapter adapter) {
        if (!adapter.addVerticalDividerView(row)) {
            // The fallback spacer is getSpacing() pixels wide and 1 pixel tall.
            row.addView(new FrameLayout(getContext()), adapter.getSpacing(), 1);
        }
    }

    @Override
    public int getLayoutMode() {
        return layoutMode;
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        // Only stores the mode. Rows that are already built keep their parameters until setAdapter
        // runs again.
        this.layoutMode = layoutMode;
    }

    public abstract static class TableAdapter {

        public abstract int getCount();

        /** 每一行有几个，即有几列 */
        public abstract int getColumn();

        /** 默认分隔的间距 */
        public abstract int getSpacing();

        public abstract View getView(int position, ViewGroup parent);

        public boolean addHorizontalDivider(TableLayout parent) {
            return false;
        }

        public boolean addVerticalDividerView(TableRow parent) {
            return false;
        }
    }
}
