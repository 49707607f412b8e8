/*
 * A RelativeLayout that inflates a countdown text and an unpaid-order badge and lets callers drive
 * them through the ICartEntranceView methods. All constructors funnel into the three-argument one,
 * which inflates the children before reading the from attribute. Every method except getFrom and
 * setFrom opens with a static thunder guard that can hand the call to ThunderUtil and skip its own
 * body. showUnPaidNum, onAttach and onDetach all set the whole view's visibility, so whichever
 * runs last decides it.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.cbgbase.widget.ICartEntranceView;

/**
 * Cart entrance showing a countdown and an unpaid-order badge.
 */
public class CartEntranceView extends RelativeLayout implements ICartEntranceView {
    /**
     * Shared by all instances; while it is null every guard below is skipped and the normal body
     * runs.
     */
    public static Thunder thunder;
    /**
     * Set in initViews from the inflated layout; the later methods assume these three are already
     * assigned.
     */
    private CountDownTextView timeLeftView;
    private TextView unpaidNumView;
    private View unpaidLayout;
    private String from;

    /**
     * The hour field is dropped when it is zero. For example, 0h 5m 9s becomes "05:09", and 1h 2m
     * 3s becomes "01:02:03".
     */
    private CountDownTextView.TimeFormator timeFormator = new CountDownTextView.TimeFormator() {
        // A separate static field belonging to the anonymous formatter, not the outer class's
        // thunder.
        public static Thunder thunder;

        @Override
        public String formatTime(int hour, int min, int second) {
            // If canDrop accepts the boxed arguments, their types and this method's fixed id, the
            // value from ThunderUtil.drop is returned instead of the formatting below; the other
            // methods repeat this guard with their own distinct ids and dropVoid.
            if (thunder != null) {
                Class[] argTypes = new Class[]{int.class, int.class, int.class};
                if (ThunderUtil.canDrop(new Object[]{hour, min, second}, argTypes, this, thunder, false, 2174)) {
                    return (String) ThunderUtil.drop(new Object[]{hour, min, second}, argTypes, this, thunder, false, 2174);
                }
            }
            // %02d only pads, so a minute value of 100 or more still prints all its digits.
            if (hour > 0) {
                return String.format("%02d:%02d:%02d", hour, min, second);
            } else {
                return String.format("%02d:%02d", min, second);
            }
        }
    };

    public CartEntranceView(Context context) {
        // A null attrs is passed through to the three-argument constructor with defStyle 0.
        this(context, null);
    }

    public CartEntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        // Runs after initViews, so the child views already exist. from is null when the attribute
        // is not set.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CartEntranceView, defStyle, 0);
        from = ta.getString(R.styleable.CartEntranceView_from);
        ta.recycle();
    }

    public CartEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2175)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2175);
            return;
        }
        // Passing this as the root attaches the layout's children directly to this view, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_cart_entrance, this);
        timeLeftView = (CountDownTextView) findViewById(R.id.tv_cart_entrance_time_left);
        // Installed before any countDown call, so every tick of the countdown is formatted by
        // timeFormator.
        timeLeftView.setTimeFormator(timeFormator);
        unpaidNumView = (TextView) findViewById(R.id.tv_unpaid_num);
        unpaidLayout = findViewById(R.id.layout_unpaid_number);
    }

    @Override
    public void showTimeCount(long time) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{long.class};
            if (ThunderUtil.canDrop(new Object[]{time}, argTypes, this, thunder, false, 2176)) {
                ThunderUtil.dropVoid(new Object[]{time}, argTypes, this, thunder, false, 2176);
                return;
            }
        }
        // Only a negative time hides the countdown. Zero is still shown and passed to countDown.
        if (time >= 0) {
            timeLeftView.setVisibility(View.VISIBLE);
            timeLeftView.countDown(time);
        } else {
            timeLeftView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUnPaidNum(int num) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{num}, argTypes, this, thunder, false, 2177)) {
                ThunderUtil.dropVoid(new Object[]{num}, argTypes, this, thunder, false, 2177);
                return;
            }

        }
        if (num > 0) {
            // The badge shows a single digit at most, so 10 and above display "...".
            if (num > 9) {
                unpaidNumView.setText("...");
            } else {
                // Concatenation turns a count such as 3 into the text "3".
                unpaidNumView.setText(num + "");
            }
            unpaidLayout.setVisibility(View.VISIBLE);
            // Also undoes an earlier INVISIBLE left by onDetach or by a zero count.
            setVisibility(View.VISIBLE);
        } else {
            unpaidLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the entrance's layout space when there is nothing
            // unpaid.
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2178)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2178);
            return;
        }
        // Unconditionally visible, even when a later showUnPaidNum(0) would hide it again.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2179)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2179);
            return;
        }
        // INVISIBLE, like the zero-count case, keeps the entrance's layout space.
        setVisibility(View.INVISIBLE);
    }

    public void setCountListener(CountDownTextView.onCountEndListener countListener) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{CountDownTextView.onCountEndListener.class};
            if (ThunderUtil.canDrop(new Object[]{countListener}, argTypes, this, thunder, false, 2180)) {
                ThunderUtil.dropVoid(new Object[]{countListener}, argTypes, this, thunder, false, 2180);
                return;
            }
        }
        // The listener is forwarded to the countdown child and not kept in this class.
        timeLeftView.setOnCountEndListener(countListener);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        // Replaces any value read from the XML attribute in the constructor.
        this.from = from;
    }
}
