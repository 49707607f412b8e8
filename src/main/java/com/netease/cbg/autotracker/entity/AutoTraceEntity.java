/*
 * Contract for objects that can describe themselves as one trace string.
 */
package com.netease.cbg.autotracker.entity;

public interface AutoTraceEntity {

    String getTraceString();

}
