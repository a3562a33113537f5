package com.calvofen.sdk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small list helpers: map, filter and find over a list or an array.
 */
public class Map {

    public interface Transform<A, B> {
        B apply(A item);
    }

    public interface Filter<A> {
        boolean accept(A item);
    }

    /**
     * Always a new ArrayList in list order; the input is left unchanged.
     */
    public static <A, B> List<B> map(List<A> list, Transform<A, B> transform) {
        List<B> result = new ArrayList<>();
        for (A item : list) result.add(transform.apply(item));
        return result;
    }

    public static <A, B> List<B> map(A[] array, Transform<A, B> transform) {
        // Arrays.asList wraps the array without copying; the result is still a fresh list.
        return map(Arrays.asList(array), transform);
    }

    public static <A> List<A> filter(List<A> list, Filter<A> filter) {
        List<A> result = new ArrayList<>();
        for (A item : list) if (filter.accept(item)) result.add(item);
        return result;
    }

    /**
     * The first item that the filter accepts, or null.
     */
    public static <A> A find(List<A> list, Filter<A> filter) {
        // An accepted null item also answers null, the same as no match.
        for (A item : list) if (filter.accept(item)) return item;
        return null;
    }
}
