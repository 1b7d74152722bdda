// Stand-in for Play services' Task (play-services-tasks): a finished task holding a result or the
// exception it failed with; listeners run on the main thread. The served library cannot run here:
// its listeners bound to an activity need AndroidX fragment transactions, which the
// FragmentActivity stand-in does not have.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception failure;

    Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public boolean isSuccessful() {
        return failure == null;
    }

    /** The result, or the failure when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (failure == null) {
            return result;
        }
        if (type.isInstance(failure)) {
            throw type.cast(failure);
        }
        throw new IllegalStateException(failure);
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<T> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }
}
