/*
 * Wraps a Status result holder. When onSuccess is called, it passes the inherited setResult a
 * Status that StatusFactory builds for CommonStatusCodes.SUCCESS.
 */
package app.games.internal;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import status.StatusFactory;

/**
 * Answers the callback with a success {@link Status}.
 */
final class StatusResultCallback
    extends ResultHolder.ResultCallback<Status> {

  StatusResultCallback(BaseImplementation.ResultHolder<Status> result) {
    super(result);
  }

  @Override
  public final void onSuccess() {
    setResult(StatusFactory.statusFor(CommonStatusCodes.SUCCESS));
  }

}
