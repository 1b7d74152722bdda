package app.games.internal;

import android.os.IInterface;

import ipc.ClientWrapper;

/** Binder interface of IGamesClient. */
public interface GamesClient extends IInterface {

  /** Returns the object written back for transaction 1001. */
  ClientWrapper getClientWrapper();
}
