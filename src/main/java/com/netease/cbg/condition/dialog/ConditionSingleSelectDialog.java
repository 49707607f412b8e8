/*
 * Shows a drop-down list of CheckOptions under or above an anchor view and reports the option that
 * was tapped. The constructor inflates the list once. setData installs a fresh adapter,
 * setWindowWidth sizes the window, and show(anchor) measures the content to choose a position
 * before showing. A tap dismisses the dialog and then passes the item to the
 * ConditionItemClickListener, if one is set. The nested adapter picks row backgrounds and divider
 * visibility by position.
 */
package com.netease.cbg.condition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.condition.R;
import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ScreenUtil;

import java.util.List;

public class ConditionSingleSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Context mContext;
    private View mViewContent;
    private ListView mLvCondition;
    private ConditionItemClickListener mItemClickListener;

    public ConditionSingleSelectDialog(Context context) {
        super(context, R.style.condition_PanelDialogTheme);
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Top-left gravity makes the x and y set in show() offsets from the top-left corner.
        getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        mViewContent = LayoutInflater.from(context).inflate(R.layout.con_dialog_single_select, null);
        setContentView(mViewContent);
        initView(mViewContent);
    }

    /**
     * 设置窗口宽度，在传入宽度基础上加 8dp
     */
    public void setWindowWidth(int width) {
        WindowManager.LayoutParams dialogWindowAttr = getWindow().getAttributes();
        // show() shifts the window 4dp to the left, so when width equals the anchor's width, the
        // extra 8dp makes the window stick out 4dp on each side of the anchor.
        dialogWindowAttr.width = width + DimenUtil.dip2px(mContext, 8);
        getWindow().setAttributes(dialogWindowAttr);
    }

    public void setData(List<GridButtonChecker.CheckOption> data) {
        ConditionAdapter adapter = new ConditionAdapter(mContext);
        adapter.setDatas(data);
        mLvCondition.setAdapter(adapter);
    }

    private void initView(View view) {
        mLvCondition = (ListView) view.findViewById(R.id.list_condition);
        mLvCondition.setOnItemClickListener(this);
    }

    public void setOnItemClickListener(ConditionItemClickListener clickListener) {
        mItemClickListener = clickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The dialog is dismissed before the listener runs, and the item is read from the adapter
        // that is currently attached.
        dismiss();

        // 点击条目的时候的操作
        GridButtonChecker.CheckOption dataSource = (GridButtonChecker.CheckOption) adapterView.getAdapter().getItem(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(dataSource);
        }
    }

    public void show(View anchor) {
        // The window attributes must be set before super.show(), because show() is what puts the
        // window on screen at that position.
        int[] pos = calculatePopWindowPos(anchor, mViewContent);

        // 窗口左移 4dp
        pos[0] -= DimenUtil.dip2px(mContext, 4);
        WindowManager.LayoutParams dialogWindowAttr = getWindow().getAttributes();
        dialogWindowAttr.x = pos[0];
        dialogWindowAttr.y = pos[1];
        getWindow().setAttributes(dialogWindowAttr);
        super.show();
    }

    /**
     * Places the window below the anchor plus a 5dp offset unless the space from the anchor's
     * bottom to the screen's bottom is smaller than the measured content, in which case it goes
     * above. For example, with a 1920px screen, an anchor top of 1600 and height 100, there are
     * 220px below; 400px of content does not fit, so y = 1600 - 400 - offset - status bar height.
     * Both branches subtract the status bar height from the screen-space y.
     */
    private int[] calculatePopWindowPos(View anchorView, final View contentView) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();

        // 获取屏幕的高度
        final int screenHeight = ScreenUtil.getHeight(anchorView.getContext());

        // Width is UNSPECIFIED; height is AT_MOST the screen height, so the list measures all of
        // its rows, capped by the screen.
        contentView.measure(0, View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int height = contentView.getMeasuredHeight();
        int offset = DimenUtil.dip2px(mContext, 5);
        int y = anchorLoc[1] + anchorHeight + offset;
        // 判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight) < height;

        int statusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
        if (isNeedShowUp) {
            windowPos[0] = anchorLoc[0];
            windowPos[1] = anchorLoc[1] - height - offset - statusBarHeight;
        } else {
            windowPos[0] = anchorLoc[0];
            windowPos[1] = y - statusBarHeight;
        }
        return windowPos;
    }

    class ConditionAdapter extends AbsHolderListAdapter<GridButtonChecker.CheckOption, ViewHolder> {

        public ConditionAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewHolder createViewHolder(int position, ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.con_item_spinner_dropdown_condition, null));
        }

        @Override
        protected void setUpdateView(ViewHolder holder, int position) {
            final GridButtonChecker.CheckOption option = getItem(position);
            holder.tvLabel.setText(option.label);

            // Every row except the last shows a divider, so none appears below the final option.
            if (position != getCount() - 1) {
                holder.viewDivider.setVisibility(View.VISIBLE);
            } else {
                holder.viewDivider.setVisibility(View.GONE);
            }

            // With a single row it gets the one-item shape; with 3 rows, positions 0, 1 and 2 get
            // top, middle and bottom.
            if (getCount() == 1) {
                holder.viewRoot.setBackgroundResource(R.drawable.con_bg_shape_item_list_one);
            } else if (position == 0) {
                holder.viewRoot.setBackgroundResource(R.drawable.con_bg_shape_item_list_top);
            } else if (position == getCount() - 1) {
                holder.viewRoot.setBackgroundResource(R.drawable.con_bg_shape_item_list_bottom);
            } else {
                holder.viewRoot.setBackgroundResource(R.drawable.con_bg_shape_item_list_middle);
            }
        }
    }

    class ViewHolder extends AbsViewHolder {

        public TextView tvLabel;
        public View viewDivider;
        public View viewRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            viewDivider = itemView.findViewById(R.id.view_divider);
            viewRoot = itemView.findViewById(R.id.layout_root);
        }
    }

    /**
     * Receives the tapped option after the dialog has been dismissed.
     */
    public interface ConditionItemClickListener {
        void onItemClick(GridButtonChecker.CheckOption option);
    }
}
