package com.calvofen.promise;

import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenVoid;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that is settled once, now or later. The executor runs at once, in the constructor;
 * callbacks run at once when the promise is already settled, else on the thread that settles it.
 */
public class Promise<T> {

    /**
     * Runs once, when the promise is made, with the solver that settles it.
     */
    public interface PromiseExec<T> {
        void onCall(Solver<T> solver) throws Throwable;
    }

    /**
     * All four fields change only inside synchronized(this); the result and error are written
     * once, before any callback reads them.
     */
    private boolean mSettled = false;
    private T mResult;
    private Throwable mError;
    private final List<Runnable> mPending = new ArrayList<>();

    /**
     * If the executor throws after it has settled, the throw is dropped, since the first settle
     * wins.
     */
    public Promise(PromiseExec<T> exec) {
        Solver<T> solver = new Solver<>(this);
        try {
            exec.onCall(solver);
        } catch (Throwable e) {
            solver.reject(e);
        }
    }

    /**
     * A promise already rejected with the given error.
     */
    public static <T> Promise<T> reject(Throwable error) {
        return new Promise<>((Solver<T> solver) -> solver.reject(error));
    }

    /**
     * Rejects the promise behind the given solver.
     */
    public static <T> void reject(Solver<T> solver, Throwable error) {
        solver.reject(error);
    }

    /**
     * Runs the callback with the resolved value; the promise it returns resolves with the same
     * value, or rejects with the error of this promise or of the callback.
     */
    public Promise<T> then(ThenVoid<T> then) {
        return new Promise<>((Solver<T> solver) -> onSettled(() -> {
            // A null error means resolved, even with a null result.
            if (null != mError) {
                solver.reject(mError);
                return;
            }
            try {
                then.call(mResult);
                solver.resolve(mResult);
            } catch (Throwable e) {
                solver.reject(e);
            }
        }));
    }

    /**
     * Runs the callback with the error, if this promise is rejected.
     */
    public void error(ErrorPromise error) {
        // Returns nothing, so it ends a chain; on a resolved promise the callback never runs.
        onSettled(() -> {
            if (null != mError) error.onError(mError);
        });
    }

    /**
     * Called by the Solver: settles the promise once and runs the callbacks that wait for it.
     */
    public void settle(T result, Throwable error) {
        List<Runnable> pending;
        synchronized (this) {
            if (mSettled) return;
            mSettled = true;
            mResult = result;
            mError = error;
            // Callbacks run outside the lock, in the order they were added; any added from now on
            // run at once in onSettled.
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable runnable : pending) runnable.run();
    }

    private void onSettled(Runnable runnable) {
        synchronized (this) {
            // Check and add in one lock, so a callback cannot slip in between a settle and its run
            // of the pending list.
            if (!mSettled) {
                mPending.add(runnable);
                return;
            }
        }
        runnable.run();
    }
}
