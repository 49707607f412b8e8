/*
 * Post record whose message HTML is rewritten for display. getFormattedMessage first turns each
 * locked div block into a replyToView element, then turns cbg tags into img tags with a cbg:
 * source. equals and hashCode both key on pid and tid.
 */
package com.netease.forum.data;

import android.text.TextUtils;

public class PostItem {
    public int pid;
    public int tid;
    public int first;
    public String author;
    public int authorid;
    public String dateline;
    public String message;
    public int adminid;
    public int groupid;
    public String groupiconid;
    public int memberstatus;
    public int number;
    public int attachment;
    public int replycredit;
    public String username;
    public int anonymous;
    public String signature;
    public int position;
    public int dbdateline;
    public int status;

    public String getNormalizedMessage() {
        if (!TextUtils.isEmpty(this.message)) {
            String message = new String(this.message);
            // Example: a<div class="locked">x</div>b becomes a<replyToView
            // class="locked">x</replyToView>b.
            int it = message.indexOf("<div class=\"locked\">");
            while (it >= 0) { // hidden replies
                // Each locked opening tag needs a later </div>; otherwise end is -1 and substring
                // throws.
                int end = message.indexOf("</div>", it);
                String firstPart = message.substring(0, end);
                String secondPart = message.substring(end + "</div>".length(), message.length());
                message = firstPart + "</replyToView>" + secondPart; // locked to replyToView
                // replaceFirst takes a regex, but this pattern has no special characters, so it
                // matches literally. Rewriting the opening tag stops the next indexOf from finding
                // it again, which lets the loop end.
                message = message.replaceFirst("<div class=\"locked\">", "<replyToView class=\"locked\">"); // div to replyToView
                it = message.indexOf("<div class=\"locked\">");
            }
            return message;
        } else {
            return this.message;
        }
    }

    public String replaceCbgTags(String origin) {
        String message = origin;
        if (!TextUtils.isEmpty(message)) {
            // Example: <cbg>42</cbg> becomes <img src="cbg:42"></img>. Null or empty input is
            // returned unchanged.
            message = message.replace("<cbg>", "<img src=\"cbg:");
            message = message.replace("</cbg>", "\"></img>");
        }
        return message;
    }

    public String getFormattedMessage() {
        return replaceCbgTags(getNormalizedMessage());
    }

    @Override
    public boolean equals(Object o) {
        return (o != null && o instanceof PostItem && ((PostItem) o).pid == this.pid && ((PostItem) o).tid == this.tid);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal posts hash alike. For example, pid 2 and
        // tid 5 give 67.
        return 31 * pid + tid;
    }

}
