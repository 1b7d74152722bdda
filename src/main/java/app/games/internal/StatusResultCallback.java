package app.games.internal;

import com.google.android.gms.common.api.Status;

import status.StatusFactory;

/**
 * Answers the callback with a {@link Status} built from code 0.
 */
final class StatusResultCallback
    extends ResultHolder.ResultCallback<Status> {

  StatusResultCallback(com.google.android.gms.common.api.internal.e_2 result) {
    super(result);
  }

  @Override
  public final void onSuccess() {
    setResult(StatusFactory.statusFor(0));
  }

}
