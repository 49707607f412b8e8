/*
 * Declares a single-method filter that classifies an Action as one of three Type values.
 */
package com.netease.cbg.tracker.filter;

import com.netease.cbg.tracker.action.Action;

public interface ActionFilter {

    enum Type {
        NONE,
        SEND_IMMEDIATELY,
        ABANDON
    }

    Type filter(Action action);
}
