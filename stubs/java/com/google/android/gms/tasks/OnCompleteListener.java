// Stand-in for Play services' OnCompleteListener (play-services-tasks; see Task for why the served
// library is not used here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
