// Stand-in for Play services' Tasks (play-services-tasks; see Task for why the served library is
// not used here): makes finished tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forException(Exception failure) {
        return new Task<>(null, failure);
    }
}
