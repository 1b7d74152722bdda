package app.games.internal;

import com.google.android.gms.common.api.internal.BaseImplementation;

/** Takes the result of a games call. */
abstract class ResultHolder {

  /** Hands a result of type R to the gms result holder it wraps when the call succeeds. */
  abstract static class ResultCallback<R> extends ResultHolder {

    private final BaseImplementation.ResultHolder<R> holder;

    ResultCallback(BaseImplementation.ResultHolder<R> holder) {
      this.holder = holder;
    }

    final void setResult(R result) {
      holder.setResult(result);
    }

    public abstract void onSuccess();
  }
}
