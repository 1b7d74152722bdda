package app.games.internal;

import com.google.android.gms.common.api.internal.e_2;

/** Takes the result of a games call. */
abstract class ResultHolder {

  /** Hands a result of type R to the gms result holder it wraps when the call succeeds. */
  abstract static class ResultCallback<R> extends ResultHolder {

    private final e_2 holder;

    ResultCallback(e_2 holder) {
      this.holder = holder;
    }

    final void setResult(R result) {
      holder.a(result);
    }

    public abstract void onSuccess();
  }
}
