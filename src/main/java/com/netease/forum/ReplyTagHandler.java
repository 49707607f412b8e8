/*
 * Handles the custom tags that Html.fromHtml passes on while it builds reply text. A closing
 * script tag clears all the text produced so far. Each replyToView pair turns the text between its
 * tags into a ListenerClickableSpan, using a zero-width mark span to remember where the opening
 * tag was.
 */
package com.netease.forum;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

import org.xml.sax.XMLReader;

public class ReplyTagHandler implements Html.TagHandler {

    int tagDepth = 0;

    /**
     * Returns the last SPAN_MARK_MARK span of the class in the array from getSpans, or null if
     * there is none.
     */
    private Object findSpan(Editable text, Class cls) {
        Object[] obj = text.getSpans(0, text.length(), cls);
        Object span = null;

        if (obj.length != 0) {
            for (int i = obj.length; i > 0; i--) {
                if (text.getSpanFlags(obj[i-1]) == Spannable.SPAN_MARK_MARK) {
                    span = obj[i-1];
                    break;
                }
            }
        }

        return span;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        if (tag.equalsIgnoreCase("script")) {
            if (opening == false) {
                output.clear();
            }
        } else if (tag.equalsIgnoreCase("replyToView")) {

            int length = output.length();

            // 开始标签
            if (opening) {
                // The zero-width mark records the opening position. Example: output "Re: " puts
                // the mark at 4.
                output.setSpan(new ListenerClickableSpan(), length, length, Spannable.SPAN_MARK_MARK);
            }
            // 结束标签
            else {
                ListenerClickableSpan obj = (ListenerClickableSpan)findSpan(output, ListenerClickableSpan.class);
                int where = output.getSpanStart(obj);

                output.removeSpan(obj);

                // An empty pair adds no span. Example: text grown to "Re: Bob" gives a span from 4
                // to 7.
                if (where != length) {
                    output.setSpan(new ListenerClickableSpan(), where, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

}
