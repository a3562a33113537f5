package com.calvofen.promise.solve;

/**
 * Gets the error of a rejected promise.
 */
public interface ErrorPromise {
    /**
     * Runs only on rejection, never for a resolved promise.
     */
    void onError(Throwable error);
}
