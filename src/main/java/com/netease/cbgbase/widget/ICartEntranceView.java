/*
 * Contract for a view showing remaining time and an unpaid count, with attach/detach hooks.
 */
package com.netease.cbgbase.widget;

public interface ICartEntranceView {
    void showTimeCount(long remainingTime);

    void showUnPaidNum(int num);

    void onAttach();

    void onDetach();
}
