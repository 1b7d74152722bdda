// Stand-in for Play services' OnSuccessListener (play-services-tasks; see Task for why the served
// library is not used here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
