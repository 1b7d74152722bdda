// Stand-in for Play services' Task under the name the code uses (x3.g_2): a finished task holding a
// result or the exception it failed with; listeners run on the main thread.
package x3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class g_2<T> {
    private final T result;
    private final Exception failure;

    private g_2(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> g_2<T> failed(Exception failure) {
        return new g_2<>(null, failure);
    }

    /** isSuccessful */
    public boolean o() {
        return failure == null;
    }

    /** getResult(Class): the result, or the failure when it is of the given type. */
    public <X extends Throwable> T l(Class<X> type) throws X {
        if (failure == null) {
            return result;
        }
        if (type.isInstance(failure)) {
            throw type.cast(failure);
        }
        throw new IllegalStateException(failure);
    }

    /** addOnCompleteListener(Activity, listener) */
    public g_2<T> a(Activity activity, c_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }

    /** addOnSuccessListener(Activity, listener) */
    public g_2<T> e(Activity activity, e_2<T> listener) {
        return g(listener);
    }

    /** addOnSuccessListener(listener) */
    public g_2<T> g(e_2<T> listener) {
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(result));
        }
        return this;
    }
}
