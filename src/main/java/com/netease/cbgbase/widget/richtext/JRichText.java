/*
 * Turns an HTML string into styled text in a TextView, with remote images and with links whose
 * taps and long presses go to caller-supplied listeners. Callers chain from, the optional setters,
 * and then into. into stores the TextView before parsing, because image downloads started during
 * Html.fromHtml later read it to size and redraw. Each img tag gets an empty UrlDrawable at once.
 * When its bitmap arrives, the work is posted to the UI thread, the drawable is sized to the
 * view's content width, and the text is set again so the layout picks up the new bounds.
 */
package com.netease.cbgbase.widget.richtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.HandlerUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JRichText {

    /**
     * Matches each full_screen="..." attribute; the lazy group stops at the first closing quote.
     */
    private static Pattern IMAGE_FULL_IMG_PATTERN = Pattern.compile("full_screen=\"(.*?)\"");

    private String mHtmlText;
    private OnURLClickListener onURLClickListener;
    private OnUrlLongClickListener onUrlLongClickListener;
    private TextView mTextView;
    /**
     * Defaults to true, so images are stretched or shrunk to the full content width unless
     * setFullImage(false) is called.
     */
    private boolean mIsFullImage = true;

    private JRichText(String html) {
        this.mHtmlText = html;
    }

    public static JRichText from(String html) {
        return new JRichText(html);
    }

    public JRichText setUrlClickListener(OnURLClickListener onURLClickListener) {
        this.onURLClickListener = onURLClickListener;
        return this;
    }

    public JRichText setUrlLongClickListener(OnUrlLongClickListener onUrlLongClickListener) {
        this.onUrlLongClickListener = onUrlLongClickListener;
        return this;
    }

    public JRichText setFullImage(boolean isFullImage) {
        this.mIsFullImage = isFullImage;
        return this;
    }

    /**
     * Scans the stored HTML, not the argument, and logs every full_screen match; the HTML itself
     * is left unchanged.
     */
    private JRichText setFixImage(String fixImageWidth) {
        Matcher matcher = IMAGE_FULL_IMG_PATTERN.matcher(mHtmlText);
        while(matcher.find()) {
            String s2 = matcher.group();
            // full_screen= is 12 characters, so substring(12) logs only the quoted value.
            LogHelper.log("chh-->" + s2.trim().substring(12));
        }
        return this;
    }

    /**
     * 显示bitmap
     */
    Html.ImageGetter mImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            setFixImage(source);
            LogHelper.log("source--->" + source);
            final UrlDrawable urlDrawable = new UrlDrawable();
            ImageHelper.getInstance().downloadBitmap(source, new ImageHelper.DownloadListener() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    // Download callbacks may arrive off the UI thread, and views may only be
                    // touched on it, so sizing and redraw are posted to the UI handler.
                    HandlerUtil.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                            //修改图片大小
                            urlDrawable.setDrawable(bitmapDrawable, mTextView.getMeasuredWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight());
                            // Setting the same text again makes the TextView lay out anew with the
                            // drawable's new bounds.
                            mTextView.setText(mTextView.getText());
                        }
                    });
                }
            });
            return urlDrawable;
        }

    };


    /**
     * Must run before any image finishes downloading, since the ImageGetter callbacks read
     * mTextView.
     */
    public void into(TextView textView) {
        this.mTextView = textView;

        Spanned text = Html.fromHtml(mHtmlText, mImageGetter, null);

        //Make URLSpan's longer click able
        SpannableStringBuilder spannableStringBuilder;
        if (text instanceof SpannableStringBuilder) {
            spannableStringBuilder = (SpannableStringBuilder) text;
        } else {
            spannableStringBuilder = new SpannableStringBuilder(text);
        }
        // Each URLSpan is swapped for a LongCallableURLSpan over the same range, so clicks and
        // long presses reach the listeners set on this builder.
        URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
        int count = spans == null ? 0 : spans.length;

        for (int i = 0; i < count; i++) {
            URLSpan span = spans[i];
            int start = spannableStringBuilder.getSpanStart(span);
            int end = spannableStringBuilder.getSpanEnd(span);
            spannableStringBuilder.removeSpan(span);
            LongCallableURLSpan urlSpan = new LongCallableURLSpan(span.getURL(),
                    onURLClickListener,
                    onUrlLongClickListener);
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the link outside the span.
            spannableStringBuilder.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(text);

        //add default link movement method
        textView.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * Placeholder handed to Html right away; it draws nothing until setDrawable gives it a bitmap.
     */
    public class UrlDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @SuppressWarnings("deprecation")
        private void setDrawable(Drawable drawable, int textViewWidth) {
            if (this.drawable != null) {
                this.drawable = null;
            }
            LogHelper.log("get size:" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight());
            this.drawable = drawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // The intrinsic pixel sizes are passed through DimenUtil.dip2px as if they were dp
            // values.
            width = DimenUtil.dip2px(mTextView.getContext(), width);
            height = DimenUtil.dip2px(mTextView.getContext(), height);
            // A width of zero or less, as before the view is measured, skips both resizing steps
            // and keeps the converted size.
            if (textViewWidth > 0) {
                // If the converted size is 400x200 and textViewWidth is 300, height becomes
                // 200*300/400 = 150 and width becomes 300.
                if (width > textViewWidth) {
                    // shrink proportionally to fit the text view width
                    height = (int) (height * textViewWidth / (width * 1.0));
                    width = textViewWidth;
                }
            }
            // With full-image mode a narrower image is scaled up too: 200x100 into a 300 width
            // gives 300x150.
            if(mIsFullImage && textViewWidth > 0) {
                height = (int) (height * textViewWidth / (width * 1.0));
                width  = textViewWidth;
            }
            this.drawable.setBounds(0, 0, width, height);
            // The wrapper needs the same bounds, since the text layout reserves space from this
            // drawable and not from the inner one.
            this.setBounds(0, 0, width, height);
        }
    }


}
