/*
 * Feeds hand-built parcels to the games binder stubs and checks the dispatch. Each transaction
 * code must unpack its arguments in order and call the matching callback. A wrong interface token
 * or an unknown code must reach no callback, and transaction 1001 must answer with the wrapped
 * client data. Callbacks record into the shared calls list, which is compared at the end; the last
 * two tests cover the status-result adapters and the prefixed log tag.
 */
package app.games.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import binder.ParcelHelper;
import details.DetailsParcel;
import ipc.ClientWrapper;

@RunWith(RobolectricTestRunner.class)
public class GamesCallbacksStubTest {

  /**
   * The interface token the callbacks stub checks before it reads any argument.
   */
  private static final String CALLBACKS = "com.google.android.gms.games.internal.IGamesCallbacks";

  private final List<String> calls = new ArrayList<>();

  private final GamesCallbacksAdapter callbacks = new GamesCallbacksAdapter() {
    @Override
    public void onNamedValueReceived(int statusCode, String playerId) {
      calls.add("named " + statusCode + " " + playerId);
    }

    @Override
    public void onFlagChanged(int state, boolean enabled) {
      calls.add("flag " + state + " " + enabled);
    }

    @Override
    public void onPairLoaded(DataHolder first, DataHolder second) {
      calls.add("pair " + first.getStatusCode() + " " + second);
    }

    @Override
    public void onInvitationDetailsLoaded(DataHolder holder, String text, DetailsParcel a,
        DetailsParcel b, DetailsParcel c) {
      calls.add("details " + holder.getStatusCode() + " " + text + " " + a + " " + b + " " + c);
    }
  };

  private static Parcel call(String descriptor) {
    // Every request starts with the interface token, as a binder proxy writes it; the caller
    // appends the arguments after it.
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  @Test
  public void callbacksStubCallsTheMatchingCallbackWithItsArguments() throws Exception {
    Parcel data = call(CALLBACKS);
    data.writeInt(4);
    data.writeString("p1");
    assertTrue(callbacks.transact(5003, data, Parcel.obtain(), 0));
    data = call(CALLBACKS);
    data.writeInt(2);
    data.writeInt(1);
    // The int 1 is read as the boolean true, as "flag 2 true" shows.
    assertTrue(callbacks.transact(19002, data, Parcel.obtain(), 0));
    data = call(CALLBACKS);
    ParcelHelper.writeTyped(data, new DataHolder(7));
    // A null typed parcelable reaches the callback as null.
    ParcelHelper.writeTyped(data, null);
    assertTrue(callbacks.transact(5005, data, Parcel.obtain(), 0));
    data = call(CALLBACKS);
    ParcelHelper.writeTyped(data, new DataHolder(8));
    data.writeString("inv");
    ParcelHelper.writeTyped(data, null);
    ParcelHelper.writeTyped(data, null);
    ParcelHelper.writeTyped(data, null);
    assertTrue(callbacks.transact(12017, data, Parcel.obtain(), 0));
    // An unknown code returns false and calls nothing.
    assertFalse(callbacks.transact(4242, call(CALLBACKS), Parcel.obtain(), 0));
    assertEquals(Arrays.asList("named 4 p1", "flag 2 true", "pair 7 null",
        "details 8 inv null null null"), calls);
  }

  @Test
  public void stubRefusesACallForAnotherInterface() throws Exception {
    Parcel data = call("com.google.android.gms.games.internal.IGamesService");
    data.writeInt(4);
    data.writeString("p1");
    Parcel reply = Parcel.obtain();
    try {
      // The SecurityException is caught whether the stub throws it from transact or writes it into
      // the reply, and no callback may have run.
      callbacks.transact(5003, data, reply, 0);
      reply.readException(); // a binder hands the callee's exception back in the reply
      fail();
    } catch (SecurityException expected) {
      assertTrue(calls.isEmpty());
    }
  }

  @Test
  public void clientStubAnswers1001WithThePendingResultsWrapper() throws Exception {
    Bundle extras = new Bundle();
    extras.putString("k", "v");
    Parcel reply = Parcel.obtain();
    // The stub must write no exception, then the wrapper's ClientWrapper as a typed parcelable.
    assertTrue(new PendingResultWrapper(new ClientWrapper(extras))
        .transact(1001, call("com.google.android.gms.games.internal.IGamesClient"), reply, 0));
    reply.readException();
    assertEquals("v", ParcelHelper.readTyped(reply, ClientWrapper.CREATOR).getData().getString("k"));
  }

  @Test
  public void statusCallbacksAnswer() {
    List<Object> results = new ArrayList<>();
    BaseImplementation.ResultHolder<Status> holder =
        new BaseImplementation.ResultHolder<Status>() {
          @Override
          public void setResult(Status result) {
            results.add(result);
          }

          @Override
          public void setFailedResult(Status status) {
            fail();
          }
        };
    // onSuccess must give the holder a Status with code 0.
    new StatusResultCallback(holder).onSuccess();
    assertEquals(0, ((Status) results.get(0)).getStatusCode());

    StatusCallbackAdapter adapter = new StatusCallbackAdapter(() -> results.add("done"));
    adapter.setResult(new Status(0));
    // Success and failure both run the same Runnable, so "done" appears twice.
    adapter.setFailedResult(new Status(13));
    assertEquals(Arrays.asList(results.get(0), "done", "done"), results);
  }

  @Test
  public void gamesLogUsesItsPrefixedTag() {
    RuntimeException error = new RuntimeException("boom");
    GamesLog.logDebug("Sign", "d");
    GamesLog.logWarning("Sign", "w");
    GamesLog.logError("Sign", "e", error);
    // The log tag is the given tag wrapped in "PlayGamesServices[" and "]".
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlayGamesServices[Sign]");
    assertEquals(3, logs.size());
    assertEquals(Log.DEBUG, logs.get(0).type);
    assertEquals("w", logs.get(1).msg);
    assertEquals(Log.WARN, logs.get(1).type);
    assertEquals(error, logs.get(2).throwable);
    assertEquals(Log.ERROR, logs.get(2).type);
  }
}
