/* Stand-in for the closed MIUI push SDK com.xiaomi.mipush.sdk: a delivered message, its title and
 * its content (JSON text). */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String title;
    private final String content;

    public MiPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
