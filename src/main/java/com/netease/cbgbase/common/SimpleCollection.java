package com.netease.cbgbase.common;

import java.util.Collection;

/**
 * Minimal contract for a holder that adds, removes and exposes elements.
 */
public interface SimpleCollection<T> {

    void add(T t);

    void remove(T t);

    void addAll(Collection<T> ts);

    Collection<T> getCollection();
}
