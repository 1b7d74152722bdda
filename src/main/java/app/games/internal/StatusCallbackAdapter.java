/*
 * Adapts a sign-out callback to a Status result holder, where every outcome ends in
 * onSignOutComplete.
 */
package app.games.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * Forwards both results and failures to the wrapped callback.
 */
final class StatusCallbackAdapter implements BaseImplementation.ResultHolder<Status> {

  private final BaseGmsClient.SignOutCallbacks callback;

  StatusCallbackAdapter(BaseGmsClient.SignOutCallbacks callback) {
    this.callback = callback;
  }

  @Override
  public final void setResult(Status result) {
    callback.onSignOutComplete();
  }

  @Override
  public final void setFailedResult(Status status) {
    // A failure is reported the same way as a success, and the Status is ignored, so the callback
    // cannot tell the two apart.
    callback.onSignOutComplete();
  }

}
