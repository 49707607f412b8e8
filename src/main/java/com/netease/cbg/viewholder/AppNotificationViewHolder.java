/*
 * Builds a notification card from layout_app_notification and lets the owner fill in its title,
 * content, time and icon, and react to taps and dismissals. A tap on the main area is forwarded to
 * the listener set by setOnClickListener. The close icon, or a scroll in the card's scroll view
 * past 30% of the main area's height, calls the OnCancelListener; the scroll path waits 50 ms
 * first. Both listeners are read when the event fires, so they can be set or replaced after
 * construction, and a missing listener makes that event do nothing. Each text and icon setter and
 * each listener callback first offers the call to ThunderUtil when its static thunder field is
 * set, and skips its own body if canDrop accepts.
 */
package com.netease.cbg.viewholder;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.ScrollViewCompat;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.net.ImageHelper;

public class AppNotificationViewHolder extends AbsViewHolder {
    /**
     * Static hook checked at the top of each setter below; while it is null, every setter runs its
     * own body directly.
     */
    public static Thunder thunder;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private ImageView iconView;
    private View mainLayout;
    /**
     * Kept in a field rather than captured, so the click handler built in the constructor uses
     * whatever listener is current when the tap happens.
     */
    private View.OnClickListener clickListener;
    /**
     * Shared by two dismissal paths, the close icon and the scroll gesture, and read at event
     * time, so it may be set after construction.
     */
    private OnCancelListener cancelListener;

    public AppNotificationViewHolder(Context context) {
        super(context, R.layout.layout_app_notification);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        iconView = (ImageView) findViewById(R.id.iv_icon);

        mainLayout = findViewById(R.id.layout_notification_main);

        // Tapping the main area only forwards the View to clickListener; when no listener is set
        // the tap is ignored.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] cs = {View.class};
                    // If canDrop accepts these arguments, dropVoid handles the call and the
                    // forwarding below is skipped.
                    if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 2040)) {
                        ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 2040);
                        return;
                    }
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        ((ScrollViewCompat) findViewById(R.id.scroll_view)).setCompatOnScrollChangeListener(new ScrollViewCompat.CompatOnScrollChangeListener() {
            public static Thunder thunder;

            @Override
            public void onScrollChange(final View v, int scrollX, final int scrollY, int oldScrollX, int oldScrollY) {
                if (thunder != null) {
                    Class[] cs = {View.class, int.class, int.class, int.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{v, new Integer(scrollX), new Integer(scrollY),
                            new Integer(oldScrollX), new Integer(oldScrollY)}, cs, this, thunder, false, 2042)) {
                        ThunderUtil.dropVoid(new Object[]{v, new Integer(scrollX), new Integer(scrollY),
                                new Integer(oldScrollX), new Integer(oldScrollY)}, cs, this, thunder, false, 2042);
                        return;
                    }
                }
                // dismiss once scrolled past 30% of the notification's height
                if (scrollY > mainLayout.getHeight() * 0.3) {
                    // Example: with a main layout 200 px tall the threshold is 60 px, so scrollY
                    // 61 posts the cancel and 60 does not. Every scroll event past the threshold
                    // posts its own Runnable, so onCancel can run more than once for a single
                    // swipe.
                    v.postDelayed(new Runnable() {
                        public static Thunder thunder;

                        @Override
                        public void run() {
                            // Because both tests share one condition, a set thunder whose canDrop
                            // refuses falls through to the else branch and cancelListener still
                            // runs.
                            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2041)) {
                                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2041);
                            } else if (cancelListener != null) {
                                cancelListener.onCancel();
                            }
                        }
                    }, 50);
                }
            }
        });

        // The close icon dismisses through the same OnCancelListener as the scroll gesture, but at
        // once rather than after a delay.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] cs = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 2043)) {
                        ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 2043);
                        return;
                    }
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setTitle(CharSequence title) {
        if (thunder != null) {
            Class[] cs = {CharSequence.class};
            if (ThunderUtil.canDrop(new Object[]{title}, cs, this, thunder, false, 2044)) {
                ThunderUtil.dropVoid(new Object[]{title}, cs, this, thunder, false, 2044);
                return;
            }
        }
        titleView.setText(title);
    }

    public void setContent(CharSequence content) {
        if (thunder != null) {
            Class[] cs = {CharSequence.class};
            if (ThunderUtil.canDrop(new Object[]{content}, cs, this, thunder, false, 2045)) {
                ThunderUtil.dropVoid(new Object[]{content}, cs, this, thunder, false, 2045);
                return;
            }
        }
        contentView.setText(content);
    }

    public void setTime(CharSequence time) {
        if (thunder != null) {
            Class[] cs = {CharSequence.class};
            if (ThunderUtil.canDrop(new Object[]{time}, cs, this, thunder, false, 2046)) {
                ThunderUtil.dropVoid(new Object[]{time}, cs, this, thunder, false, 2046);
                return;
            }
        }
        timeView.setText(time);
    }

    /**
     * Shows a local drawable directly on the ImageView, unlike the String overload, which loads
     * through ImageHelper.
     */
    public void setIcon(@DrawableRes int resId) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(resId)}, cs, this, thunder, false, 2047)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(resId)}, cs, this, thunder, false, 2047);
                return;
            }
        }
        iconView.setImageResource(resId);
    }

    public void setIcon(String url) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, cs, this, thunder, false, 2048)) {
                ThunderUtil.dropVoid(new Object[]{url}, cs, this, thunder, false, 2048);
                return;
            }
        }
        // Loading is handed to the shared ImageHelper instance; what happens with a null or empty
        // url is decided there.
        ImageHelper.getInstance().display(iconView, url);
    }

    /**
     * Has no thunder check; the listener is only stored, and the main-area click handler reads it.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    /**
     * Called from either dismissal path, the close icon or a scroll past the threshold.
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
