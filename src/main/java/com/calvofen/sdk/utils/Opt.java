package com.calvofen.sdk.utils;

/**
 * A value that may be null: each step runs only on a non-null value, and null stays null.
 */
public class Opt<T> {

    public interface Then<A, B> {
        B apply(A value);
    }

    private final T mValue;

    private Opt(T value) {
        mValue = value;
    }

    public static <T> Opt<T> of(T value) {
        return new Opt<>(value);
    }

    public <B> Opt<B> then(Then<T, B> then) {
        // The step is skipped on null, and a step answering null stops the later steps too.
        return new Opt<>(null == mValue ? null : then.apply(mValue));
    }

    public T or(T otherwise) {
        return null == mValue ? otherwise : mValue;
    }

    public T orNull() {
        return mValue;
    }
}
