/*
 * Answers the single IGamesClient transaction, 1001, by writing the ClientWrapper from
 * getClientWrapper into the reply.
 */
package app.games.internal;

import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelHelper;
import ipc.ClientWrapper;

/** Base class for implementing IGamesClient. */
public abstract class GamesClientStub extends BaseStub implements GamesClient {

  public GamesClientStub() {
    super("com.google.android.gms.games.internal.IGamesClient");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
    if (code != 1001) {
      return false;
    }
    ClientWrapper wrapper = getClientWrapper();
    reply.writeNoException();
    // The wrapper follows the no-exception header, so the caller reads the header first, then the
    // object.
    ParcelHelper.writeTyped(reply, wrapper);
    return true;
  }
}
