/*
 * Shows several BaseAdapters one after another as a single list. Each position is mapped to a
 * sub-adapter by walking the list and subtracting the counts of the earlier ones. View types are
 * shifted the same way so they never clash. The add and remove overrides register or unregister
 * one shared observer, which relays each sub-adapter change as a change of this adapter.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 组合adapter
 * 支持同时显示多个adapter的集合
 * 加入subAdapter后会自动register objserver监听，以便subAdapter数据改变后把变换通知给listView
 * 注意：加入的adapter的增删方法需要使用add和addAll这些方法，否则observer注册不会生效，也就不支持adapter数据改变自动更新listview
 */
public class CombineListAdapter extends AbsListAdapter<BaseAdapter> {

    private int uniqueId = Math.abs(this.hashCode());

    /**
     * 对子adapter的数据变化监听，同时通知外部数据变化
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            CombineListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            CombineListAdapter.this.notifyDataSetInvalidated();
        }
    };

    public CombineListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // The row count is the sum of every sub-adapter's count, so it is 0 with none added.
        int r = 0;
        for (BaseAdapter adapter : mDatas) {
            r += adapter.getCount();
        }
        return r;
    }

    /**
     * Sub-adapter view types are laid end to end. With no sub-adapters this returns 1.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (BaseAdapter subAdapter : mDatas) {
            count += subAdapter.getViewTypeCount();
        }
        return Math.max(1, count);
    }

    /**
     * Example: A has 3 rows and 2 view types, B has 4 rows. For position 5, A is skipped because 3
     * > 5 fails, so baseViewType becomes 2 and count becomes 3. B then matches since 7 > 5, giving
     * 2 plus B's type for its row 2. Positions past the end fall back to BaseAdapter's default of
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        int baseViewType = 0;
        int count = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            BaseAdapter subAdapter = mDatas.get(i);
            if (subAdapter.getCount() + count > position) {
                //必须给不同的ViewType一个唯一值
                //每个子Adapter的ViewType都是从0开始，后面的子Adapter的ViewType就需要加上前面所有的子Adapter的ViewTypeCount使其不会冲突
                return baseViewType + subAdapter.getItemViewType(position - count);
            }
            baseViewType += subAdapter.getViewTypeCount();
            count += subAdapter.getCount();
        }
        return super.getItemViewType(position);
    }

    /**
     * Uses the same walk as getItemViewType and hands the recycled view to the sub-adapter that
     * owns the row. ListView only recycles views of a matching combined type. Returns null past
     * the end.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            BaseAdapter subAdapter = mDatas.get(i);
            if (subAdapter.getCount() + count > position) {
                return subAdapter.getView(position - count, convertView, parent);
            }
            count += subAdapter.getCount();
        }
        return null;
    }

    @Override
    public void add(BaseAdapter baseAdapter) {
        super.add(baseAdapter);
        baseAdapter.registerDataSetObserver(dataSetObserver);
    }


    @Override
    public void add(int index, BaseAdapter baseAdapter) {
        super.add(index, baseAdapter);
        baseAdapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void remove(BaseAdapter baseAdapter) {
        super.remove(baseAdapter);
        baseAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public void addAll(int index, List<BaseAdapter> list) {
        super.addAll(index, list);
        for (BaseAdapter baseAdapter : list) {
            baseAdapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public void addAll(List<BaseAdapter> list) {
        super.addAll(list);
        for (BaseAdapter baseAdapter : list) {
            baseAdapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public BaseAdapter remove(int index) {
        BaseAdapter adapter = super.remove(index);
        adapter.unregisterDataSetObserver(dataSetObserver);
        return adapter;
    }

    @Override
    public void removeAll() {
        // 先解除监听，再清空列表
        for (BaseAdapter baseAdapter : mDatas) {
            baseAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.removeAll();
    }
}
