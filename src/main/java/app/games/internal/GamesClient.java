package app.games.internal;

import android.os.IInterface;

import binder.ViewIds;

/** Binder interface of IGamesClient. */
public interface GamesClient extends IInterface {

  /** Returns the object written back for transaction 1001. */
  ViewIds getClientWrapper();
}
