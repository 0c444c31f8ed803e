/*
 * Static helpers for size, list equality, log text and in-place filtering; the first three accept
 * null.
 */
package com.lb.library;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe helpers for collections.
 */
public final class CollectionUtils {

    /**
     * Decides whether an element matches.
     */
    public interface Predicate<T> {
        boolean test(T t);
    }

    private CollectionUtils() {
    }

    /**
     * Returns the number of elements, or 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True when both are null, or both hold equal elements in the same order.
     */
    public static boolean contentEquals(List<?> a, List<?> b) {
        // List.equals compares element by element in order, so [1, 2] and [2, 1] differ while two
        // empty lists match.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Describes a collection for log text: its size followed by its elements.
     */
    public static String format(Collection<?> collection) {
        if (collection == null) {
            return "null";
        }
        // The element part comes from the collection's toString; an ArrayList of a and b gives
        // size=2 [a, b].
        return "size=" + collection.size() + " " + collection;
    }

    /**
     * Removes every element of the list that the predicate matches.
     */
    public static <T> void removeIf(List<T> list, Predicate<T> predicate) {
        // Removing through the iterator is what allows deletion during the walk; the list must
        // support remove.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
