package com.calvofen.promise.solve;

/**
 * Gets the value of a resolved promise.
 */
public interface ThenVoid<T> {
    /**
     * Throwing here rejects the promise that then() returned, with that exception.
     */
    void call(T result) throws Exception;
}
