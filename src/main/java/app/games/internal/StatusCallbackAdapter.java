package app.games.internal;

import com.google.android.gms.common.api.Status;

/**
 * Forwards both results and failures to the wrapped callback.
 */
final class StatusCallbackAdapter implements com.google.android.gms.common.api.internal.e_2 {

  private final com.google.android.gms.common.internal.b_2.e_2 callback;

  StatusCallbackAdapter(com.google.android.gms.common.internal.b_2.e_2 callback) {
    this.callback = callback;
  }

  @Override
  public final void a(Object result) {
    Status status = (Status) result;
    callback.R0();
  }

  @Override
  public final void b(Status status) {
    callback.R0();
  }

}
