/*
 * Holds a piece of text to show as a title, with an id, a type and how long to show it. Its click
 * and cancel hooks do nothing here, so subclasses override them to react.
 */
package com.netease.cbgbase.model;

import java.io.Serializable;
import java.util.UUID;

public class TitleMessage implements Serializable {
    public CharSequence text;
    public String id;
    public int type;
    public long showTimeLength;

    public TitleMessage(CharSequence text) {
        // Gets a fresh random UUID string as its id and type 0.
        this(text, UUID.randomUUID().toString(), 0);
    }

    public TitleMessage(CharSequence text, String id, int type) {
        this.text = text;
        this.id = id;
        this.type = type;
    }

    /**
     * Returns this object so the call can be chained after the constructor.
     */
    public TitleMessage setShowTimeLength(long showTimeLength) {
        this.showTimeLength = showTimeLength;
        return this;
    }

    public void onCLick() {

    }

    public void onCancel() {

    }
}
