/*
 * Draws a vertical index of letters spread evenly over the view's height and turns touches on it
 * into the letter under the finger. onDraw records the height in realHeight, and resolveLetter
 * divides the touch y by that stored value, so letter lookup depends on a draw having happened
 * first. The view registers itself as its own touch listener. Down and move events shade the
 * background and report a letter to the listener, while up or cancel clears the shade.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.Locale;

public class AlphabetView extends View implements View.OnTouchListener {
    public static Thunder thunder;

    /**
     * Default index of 27 entries, "#" followed by A to Z. Constructors that take no array leave
     * this shared array in place.
     */
    private static final String[] defaultAlphabet = new String[]{"#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"
    };

    private OnAlphabetTouchedListener listener;
    private String[] alphabet = defaultAlphabet;
    private Paint paint = new Paint();
    private int textColor = Color.GRAY;
    /**
     * -1 means not yet measured. It is taken in onDraw and refreshed whenever the view's height
     * changes, and getRealHeight returns -1 until the first draw.
     */
    private int realHeight = -1;

    /**
     * Both constructors that call setOnTouchListener(this) are reached by every constructor path,
     * which onTouch and resolveLetter rely on.
     */
    public AlphabetView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    /**
     * Replaces the alphabet after the one-argument constructor has run. The array is used as given
     * and needs at least one entry, since resolveLetter indexes it after clamping.
     */
    public AlphabetView(Context context, String[] alphabet) {
        this(context);
        this.alphabet = alphabet;
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String[] getAlphabet() {
        return alphabet;
    }

    /**
     * Takes effect on the next draw and the next touch; no redraw is requested here.
     */
    public void setAlphabet(String[] alphabet) {
        this.alphabet = alphabet;
    }

    public void setOnAlphabetTouchedListener(OnAlphabetTouchedListener listener) {
        this.listener = listener;
    }

    public void setAlphabetColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the static thunder field is set and ThunderUtil.canDrop accepts these arguments
        // with id 2169, drawing is handed to ThunderUtil.dropVoid and skipped here. The other
        // methods use the same guard with their own ids.
        if (thunder != null) {
            Class[] argTypes = new Class[]{Canvas.class};
            if (ThunderUtil.canDrop(new Object[]{canvas}, argTypes, this, thunder, false, 2169)) {
                ThunderUtil.dropVoid(new Object[]{canvas}, argTypes, this, thunder, false, 2169);
                return;
            }
        }
        super.onDraw(canvas);
        // Refreshing the stored height on each draw keeps touch mapping in step after layout
        // changes.
        if (getHeight() != realHeight) {
            realHeight = AlphabetView.this.getHeight();
        }
        int width = AlphabetView.this.getWidth();
        // Each entry gets an equal slot; for example, a height of 540 with 27 entries gives 20px
        // slots.
        float singleHeight = (float) realHeight / (float) alphabet.length;
        // Text size divides by 26 with integer division, whatever the alphabet length. A height of
        // 540 gives 540/26 = 20, and 20 times 0.7 gives 14px.
        float size = (float) (realHeight / 26) * 0.7f;
        paint.setTextSize(size);
        paint.setColor(textColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < alphabet.length; i++) {
            float xPos = (float) (width / 2);
            // Labels are centred at width/2 (integer division), with the baseline at the slot
            // middle, 20*i + 10 in the example. They are drawn upper-cased in the US locale, but
            // the listener receives the raw entry.
            canvas.drawText(alphabet[i].toUpperCase(Locale.US), xPos, singleHeight * i + singleHeight / 2, paint);
        }
        // Resetting the paint means every property above must be set again on each draw.
        paint.reset();
    }

    public int getRealHeight() {
        return realHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class, MotionEvent.class};
            if (ThunderUtil.canDrop(new Object[]{v, event}, argTypes, this, thunder, false, 2170)) {
                return (Boolean) ThunderUtil.drop(new Object[]{v, event}, argTypes, this, thunder, false, 2170);
            }
        }
        // getAction is compared unmasked, so only the plain down, move, up and cancel actions
        // match; any other action changes nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                notifyTouched(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                notifyTouched(v, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the background removes the shade that notifyTouched set.
                v.setBackgroundResource(0);
                break;
        }
        // Returning true consumes every event, including the down, so the view keeps receiving the
        // move events of the drag.
        return true;
    }

    private void notifyTouched(View v, MotionEvent event) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class, MotionEvent.class};
            if (ThunderUtil.canDrop(new Object[]{v, event}, argTypes, this, thunder, false, 2171)) {
                ThunderUtil.dropVoid(new Object[]{v, event}, argTypes, this, thunder, false, 2171);
                return;
            }
        }
        // The gray shade is applied on every down and move event; an alpha of 70 out of 255 keeps
        // it translucent.
        v.setBackgroundResource(android.R.color.darker_gray);
        v.getBackground().setAlpha(70);
        String touchAlphabet = resolveLetter(v, event);
        // The listener is called on every move event, so the same letter can be reported many
        // times in a row.
        if (listener != null) {
            listener.onAlphabetTouched(touchAlphabet);
        }
    }

    private String resolveLetter(View v, MotionEvent event) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class, MotionEvent.class};
            if (ThunderUtil.canDrop(new Object[]{v, event}, argTypes, this, thunder, false, 2172)) {
                return (String) ThunderUtil.drop(new Object[]{v, event}, argTypes, this, thunder, false, 2172);
            }
        }
        // v is the view this listener is attached to; the constructors attach it to this view
        // itself, for which the casts hold.
        String[] alphabet = ((AlphabetView) v).getAlphabet();
        // The touch y, taken as a fraction of the drawn height, is multiplied by the entry count
        // and truncated. For example, y = 100 on a 540px view with 27 entries gives 5, which is
        // "E". Before the first draw the height is -1, so any positive y gives a negative index.
        int index = (int) ((event.getY() / (float) ((AlphabetView) v).getRealHeight()) * alphabet.length);
        // Clamping covers drags above or below the view: a negative index becomes 0 ("#" by
        // default), and anything past the end becomes the last entry ("Z").
        if (index < 0) {
            index = 0;
        } else if (index > alphabet.length - 1) {
            index = alphabet.length - 1;
        }
        return alphabet[index];
    }

    /**
     * Receives the entry under the finger exactly as stored in the alphabet array.
     */
    public interface OnAlphabetTouchedListener {
        void onAlphabetTouched(String letter);
    }
}
