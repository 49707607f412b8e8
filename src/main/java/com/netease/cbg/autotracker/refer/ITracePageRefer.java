/*
 * Lets an activity or fragment supply its own title for page tracking.
 */
package com.netease.cbg.autotracker.refer;

public interface ITracePageRefer {
    CharSequence getTraceTitle();
}
