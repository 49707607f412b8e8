/*
 * Null-tolerant helpers that map, filter, remove from, size and compare collections through small
 * callback interfaces. A null or empty input yields an empty new list, zero, or no change, rather
 * than an exception.
 */
package com.netease.cbgbase.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtil {

    public interface ItemTransfer<E, T> {
        T transfer(E obj);
    }


    public interface ItemFilter<T> {
        boolean filter(T obj);
    }

    public static boolean isEmpty(Collection<?> C) {
        return C == null || C.isEmpty();
    }


    public static <E, T> List<T> transfer(Collection<E> c, ItemTransfer<E, T> transfer) {
        List<T> result = new ArrayList<>();
        if (!isEmpty(c)) {
            for (E dto : c) {
                result.add(transfer.transfer(dto));
            }
        }
        return result;
    }


    public static <T> List<T> filter(Collection<T> c, ItemFilter<T> filter) {
        List<T> result = new ArrayList<>();
        if (!isEmpty(c)) {
            for (T t : c) {
                if (filter.filter(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * Matches are gathered first and removed afterwards, because removing from c while iterating
     * over it would throw ConcurrentModificationException in the standard collections. removeAll
     * then drops every element equal to any match.
     */
    public static <T> void delete(Collection<T> c, ItemFilter<T> filter) {
        List<T> result = new ArrayList<>();
        if (!isEmpty(c)) {
            for (T t : c) {
                if (filter.filter(t)) {
                    result.add(t);
                }
            }

            if (result.size() > 0) {
                c.removeAll(result);
            }
        }
    }

    public static <T> int size(Collection<T> c) {
        if (c == null) {
            return 0;
        } else {
            return c.size();
        }
    }

    /**
     * Compares the two as multisets and ignores order, and a null collection counts as equal to an
     * empty one. For [a, a, b] against [a, b, b], the second a finds nothing left to remove, so
     * the result is false.
     */
    public static <T> boolean compare(Collection<T> c1, Collection<T> c2) {
        if ((isEmpty(c1) && isEmpty(c2))) {
            return true;
        } else if (size(c1) != size(c2)) {
            return false;
        } else {
            List<T> list1 = new ArrayList<>(c1);
            List<T> list2 = new ArrayList<>(c2);
            for (T item : list1) {
                boolean exists = list2.remove(item);
                if (!exists) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Narrows ItemTransfer so its result is always a String.
     */
    public interface StringTransfer<T> extends ItemTransfer<T, String> {
        String transfer(T t);
    }

}
