/*
 * A client-side binder proxy for the games service. Each method takes a Parcel from obtainParcel,
 * writes its arguments in a fixed order and sends the request under a numeric transaction code.
 * Methods returning void go through transactOneway and read no reply. getLaunchIntent,
 * getSessionBundle and buildIntent go through transact, read one typed value from the reply and
 * then recycle it. GamesCallbacks and GamesClient objects are written as interfaces so the service
 * can call back into them.
 */
package app.games.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BinderProxy;
import binder.ParcelHelper;

/**
 * GamesService proxy implementation.
 */
public final class GamesServiceProxy extends BinderProxy implements GamesService {

  GamesServiceProxy(IBinder binder) {
    // The proxy and the service must agree on this interface descriptor.
    super(binder, "com.google.android.gms.games.internal.IGamesService");
  }

  @Override
  public final void connectService(GamesCallbacks callbacks, String packageName,
      int clientType, IBinder binder, Bundle arguments) {
    Parcel request = obtainParcel();
    ParcelHelper.writeInterface(request, callbacks);
    request.writeString(packageName);
    request.writeInt(clientType);
    request.writeStrongBinder(binder);
    ParcelHelper.writeBundle(request, arguments);
    // The write order (callbacks, package name, client type, binder, bundle) and code 5025 must
    // match how the service reads this request. A change to either makes the service misread every
    // later field.
    transactOneway(5025, request);
  }

  @Override
  public final Intent getLaunchIntent() throws RemoteException {
    Parcel request = obtainParcel();
    Parcel reply = transact(9005, request);
    // The Intent is decoded with Intent.CREATOR before the reply is recycled, because recycling
    // first would hand the parcel back to the pool while it is still needed.
    Intent result = ParcelHelper.readTyped(reply, Intent.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final void setPopupWindowOffset(long popupWindowOffset) {
    Parcel request = obtainParcel();
    request.writeLong(popupWindowOffset);
    transactOneway(5001, request);
  }

  @Override
  public final void disconnect(GamesCallbacks callbacks) {
    Parcel request = obtainParcel();
    ParcelHelper.writeInterface(request, callbacks);
    transactOneway(5002, request);
  }

  @Override
  public final void attachBinder(IBinder binder, Bundle args) {
    Parcel request = obtainParcel();
    request.writeStrongBinder(binder);
    ParcelHelper.writeBundle(request, args);
    transactOneway(5005, request);
  }

  @Override
  public final Bundle getSessionBundle() throws RemoteException {
    Parcel request = obtainParcel();
    Parcel reply = transact(5004, request);
    Bundle result = ParcelHelper.readTyped(reply, Bundle.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final void registerClient(GamesClient client, long value) {
    Parcel request = obtainParcel();
    ParcelHelper.writeInterface(request, client);
    request.writeLong(value);
    transactOneway(15501, request);
  }

  /**
   * Uses the same layout as connectService, except that a session id takes the place of the
   * package name and no client type int is written.
   */
  @Override
  public final void connectFromSession(GamesCallbacks callbacks, String sessionId,
      IBinder binder, Bundle arguments) {
    Parcel request = obtainParcel();
    ParcelHelper.writeInterface(request, callbacks);
    request.writeString(sessionId);
    request.writeStrongBinder(binder);
    ParcelHelper.writeBundle(request, arguments);
    transactOneway(5024, request);
  }

  @Override
  public final void signOut() {
    Parcel request = obtainParcel();
    // The request carries no arguments, so the transaction code alone selects the action.
    transactOneway(5006, request);
  }

  @Override
  public final Intent buildIntent(String playerId, int scoreDisplayMode,
      int scoreDisplayLimit) throws RemoteException {
    Parcel request = obtainParcel();
    request.writeString(playerId);
    request.writeInt(scoreDisplayMode);
    request.writeInt(scoreDisplayLimit);
    // Writes the String and then two ints. Swapping the two int arguments still compiles, but the
    // service would read each one in the other role.
    Parcel reply = transact(18001, request);
    Intent result = ParcelHelper.readTyped(reply, Intent.CREATOR);
    reply.recycle();
    return result;
  }

  @Override
  public final void submitScore(GamesCallbacks callbacks, String leaderboardId,
      long score, String scoreTag) {
    Parcel request = obtainParcel();
    ParcelHelper.writeInterface(request, callbacks);
    request.writeString(leaderboardId);
    request.writeLong(score);
    request.writeString(scoreTag);
    // The score is written as a 64-bit long, between the two Strings.
    transactOneway(7002, request);
  }
}
