/*
 * Pages a ViewPager through a list of fragments held here. getItemPosition always answers
 * POSITION_NONE, so each notifyDataSetChanged makes the pager drop and recreate its pages, which
 * lets fragments be added or removed at runtime. The edit methods themselves send no notification.
 */
package com.netease.cbgbase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.netease.cbgbase.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的fragment页面的adapter，可动态移除到对应的adapter
 */
public class ListFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public ListFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the given fragments. The same-list check keeps the source from being cleared, and
     * null empties the pager.
     */
    public void setFragments(List<Fragment> fragmentList) {
        if (fragmentList == fragments) {
            return;
        }
        fragments.clear();
        if (fragmentList != null) {
            fragments.addAll(fragmentList);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void add(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * Only BaseFragment instances can be inserted at an index or removed by value.
     */
    public void add(int index, BaseFragment object) {
        fragments.add(index, object);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void removeAll() {
        fragments.clear();
    }

    public void remove(BaseFragment data) {
        fragments.remove(data);
    }

    public void remove(int index) {
        fragments.remove(index);
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        } else {
            return fragments.size();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface FragmentPageTitle {
        CharSequence getPageTitle();
    }

    /**
     * A fragment that implements FragmentPageTitle supplies its own title; any other fragment gets
     * the base adapter's title, which is null.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getItem(position);
        if (fragment != null && fragment instanceof FragmentPageTitle) {
            return ((FragmentPageTitle) fragment).getPageTitle();
        }
        return super.getPageTitle(position);
    }
}
