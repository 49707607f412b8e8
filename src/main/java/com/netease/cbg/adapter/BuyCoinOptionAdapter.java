/*
 * Shows a list of coin purchase options and forwards row taps to an optional listener. Each row
 * holds a coin image and either a count or a fixed label. The base adapter calls createViewHolder
 * to build a holder and setUpdateView to fill it. setUpdateView stores the row position in the
 * root view's tag, and the one shared click listener reads that tag back to find the option. Each
 * overridden method first checks the static thunder hook: when it is set and ThunderUtil.canDrop
 * accepts the arguments, ThunderUtil supplies the result and the method body is skipped.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.CoinOption;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class BuyCoinOptionAdapter extends AbsHolderListAdapter<CoinOption, BuyCoinOptionAdapter.CoinOptionViewHolder> {
    /**
     * Static hook checked at the start of createViewHolder and setUpdateView; while it is null
     * both methods run their own bodies.
     */
    public static Thunder thunder;
    private OnOptionItemClickListener optionClickListener;

    public BuyCoinOptionAdapter(Context c) {
        super(c);
    }

    @Override
    protected CoinOptionViewHolder createViewHolder(int itemViewType, ViewGroup parent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(itemViewType), parent}, argTypes, this, thunder, false, 844)) {
                return (CoinOptionViewHolder) ThunderUtil.drop(new Object[]{Integer.valueOf(itemViewType), parent}, argTypes, this, thunder, false, 844);
            }
        }
        return new CoinOptionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coin_option, null));
    }

    @Override
    protected void setUpdateView(CoinOptionViewHolder holder, int position) {
        Class[] argTypes = new Class[]{CoinOptionViewHolder.class, Integer.TYPE};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{holder, Integer.valueOf(position)}, argTypes, this, thunder, false, 845)) {
            ThunderUtil.dropVoid(new Object[]{holder, Integer.valueOf(position)}, argTypes, this, thunder, false, 845);
            return;
        }
        CoinOption option = getItem(position);
        holder.ivCoin.setImageResource(option.bgRes);
        // A count above zero is shown as the number, e.g. 60 shows "60"; a zero or negative count
        // shows the fixed text label instead.
        if (option.num > 0) {
            holder.tvNum.setText(String.valueOf(option.num));
        } else {
            holder.tvNum.setText("其他数量");
        }
        // The tag is set on every bind because a recycled row still carries the position of the
        // option it showed before. The click listener relies on this tag to look up the current
        // option.
        holder.viewRoot.setTag(position);
        holder.viewRoot.setOnClickListener(itemClickListener);
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        // This anonymous listener has its own static hook, separate from the adapter's field of
        // the same name.
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            Class[] argTypes = new Class[]{View.class};
            if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 843)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 843);
                return;
            }
            // The cast unboxes the Integer tag set in setUpdateView. The option is looked up at
            // tap time, so it comes from the data the adapter holds now.
            CoinOption option = getItem((int) v.getTag());
            // When no listener has been registered, taps are read but otherwise ignored.
            if (optionClickListener != null) {
                optionClickListener.onItemClick(v, option);
            }
        }
    };

    public void setOnOptionClickListener(OnOptionItemClickListener listener) {
        this.optionClickListener = listener;
    }

    public interface OnOptionItemClickListener {
        void onItemClick(View view, CoinOption option);
    }

    public class CoinOptionViewHolder extends AbsViewHolder {
        TextView tvNum;
        ImageView ivCoin;
        View viewUnderLine;
        View viewRoot;

        public CoinOptionViewHolder(View itemView) {
            super(itemView);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            ivCoin = (ImageView) itemView.findViewById(R.id.iv_coin);
            viewUnderLine = itemView.findViewById(R.id.view_under_line);
            viewRoot = itemView.findViewById(R.id.layout_root);
        }
    }
}
