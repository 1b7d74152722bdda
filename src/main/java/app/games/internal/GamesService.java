/*
 * Declares the calls made into the games service. connectService, connectFromSession, disconnect
 * and submitScore each take a GamesCallbacks, whose incoming transactions GamesCallbacksStub
 * decodes, and registerClient takes a GamesClient served by GamesClientStub.
 */
package app.games.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Interface for interacting with the GamesService service. */
public interface GamesService extends IInterface {
  void attachBinder(IBinder binder, Bundle args);

  void setPopupWindowOffset(long popupWindowOffset);

  /**
   * Only this method, getLaunchIntent and buildIntent declare RemoteException, so only their
   * callers are forced by the compiler to handle it.
   */
  Bundle getSessionBundle() throws RemoteException;

  Intent getLaunchIntent() throws RemoteException;

  Intent buildIntent(String callingAppId, int callingProcessId, int inputLength)
      throws RemoteException;

  void disconnect(GamesCallbacks callback);

  void signOut();

  void connectService(
      GamesCallbacks callback,
      String gamePackageName,
      int requestedClientType,
      IBinder queryBinder,
      Bundle extras);

  void connectFromSession(
      GamesCallbacks callback,
      String session,
      IBinder binder,
      Bundle arguments);

  void submitScore(
      GamesCallbacks callback, String leaderboardId, long score, String scoreTag);

  void registerClient(GamesClient client, long gameInstanceId);
}
