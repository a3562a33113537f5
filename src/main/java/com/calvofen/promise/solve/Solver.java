package com.calvofen.promise.solve;

import com.calvofen.promise.Promise;

/**
 * Settles its promise: the first call to resolve or reject wins, later ones are ignored.
 */
public class Solver<T> {

    private final Promise<T> mPromise;

    public Solver(Promise<T> promise) {
        mPromise = promise;
    }

    /**
     * A null result still resolves; only the error tells a rejection apart.
     */
    public void resolve(T result) {
        mPromise.settle(result, null);
    }

    public void reject(Throwable error) {
        mPromise.settle(null, error);
    }
}
