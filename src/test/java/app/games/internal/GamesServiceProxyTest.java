/*
 * Runs each proxy method against a local recording binder, then replays the recorded requests in
 * call order, checking each transaction code, its flags and the exact argument layout. Calls with
 * no result go one-way. The three that return a value wait for a reply, which the recording
 * service fills with an Intent named after the code or, for 5004, a session Bundle.
 */
package app.games.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import binder.ParcelHelper;

@RunWith(RobolectricTestRunner.class)
public class GamesServiceProxyTest {

  /** A service that keeps each call it receives and answers the calls that wait for a reply. */
  static class RecordingService extends Binder {
    final ArrayDeque<Object[]> calls = new ArrayDeque<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      // The request is copied so it can still be read after transact returns, whatever the caller
      // does with data afterwards.
      Parcel copy = Parcel.obtain();
      copy.appendFrom(data, 0, data.dataSize());
      copy.setDataPosition(0);
      calls.add(new Object[] {code, flags, copy});
      // Only calls that pass a reply parcel are answered; writeNoException comes first so the
      // proxy's reply read finds its header.
      if (reply != null) {
        Bundle session = new Bundle();
        session.putString("session", "s" + code);
        reply.writeNoException();
        ParcelHelper.writeTyped(reply, code == 5004 ? session : new Intent("reply" + code));
      }
      return true;
    }

    /**
     * Takes the oldest recorded call, so calls must be checked in the order they were made.
     */
    Parcel next(int code, int flags) {
      Object[] call = calls.remove();
      assertEquals(code, call[0]);
      assertEquals(flags, call[1]);
      Parcel data = (Parcel) call[2];
      // enforceInterface checks and consumes the token, leaving the read position at the first
      // argument.
      data.enforceInterface("com.google.android.gms.games.internal.IGamesService");
      return data;
    }
  }

  @Test
  public void sendsEachCallWithItsArgumentsAndReadsTheReplies() throws Exception {
    RecordingService service = new RecordingService();
    GamesServiceProxy proxy = new GamesServiceProxy(service);
    GamesCallbacksAdapter callbacks = new GamesCallbacksAdapter();
    PendingResultBase client = new PendingResultBase();
    Binder other = new Binder();
    Bundle args = new Bundle();
    args.putString("k", "v");

    proxy.connectService(callbacks, "pkg", 3, other, args);
    proxy.connectFromSession(callbacks, "sid", other, null);
    proxy.attachBinder(other, args);
    proxy.disconnect(callbacks);
    proxy.setPopupWindowOffset(77L);
    proxy.signOut();
    proxy.submitScore(callbacks, "board", 1234L, "tag");
    proxy.registerClient(client, 9L);
    assertEquals("reply9005", proxy.getLaunchIntent().getAction());
    assertEquals("s5004", proxy.getSessionBundle().getString("session"));
    assertEquals("reply18001", proxy.buildIntent("player", 1, 25).getAction());

    int oneway = IBinder.FLAG_ONEWAY;
    Parcel p = service.next(5025, oneway);
    assertSame(callbacks, p.readStrongBinder());
    assertEquals("pkg", p.readString());
    assertEquals(3, p.readInt());
    assertSame(other, p.readStrongBinder());
    assertEquals("v", ParcelHelper.readTyped(p, Bundle.CREATOR).getString("k"));
    p = service.next(5024, oneway);
    assertSame(callbacks, p.readStrongBinder());
    assertEquals("sid", p.readString());
    assertSame(other, p.readStrongBinder());
    // A null Bundle is written as an absent typed parcelable and reads back as null.
    assertNull(ParcelHelper.readTyped(p, Bundle.CREATOR));
    p = service.next(5005, oneway);
    assertSame(other, p.readStrongBinder());
    assertEquals("v", ParcelHelper.readTyped(p, Bundle.CREATOR).getString("k"));
    assertSame(callbacks, service.next(5002, oneway).readStrongBinder());
    assertEquals(77L, service.next(5001, oneway).readLong());
    // A dataAvail of 0 means signOut sends nothing after the token.
    assertEquals(0, service.next(5006, oneway).dataAvail());
    p = service.next(7002, oneway);
    assertSame(callbacks, p.readStrongBinder());
    assertEquals("board", p.readString());
    assertEquals(1234L, p.readLong());
    assertEquals("tag", p.readString());
    p = service.next(15501, oneway);
    assertSame(client, p.readStrongBinder());
    assertEquals(9L, p.readLong());
    // The calls that wait for a reply use flags 0.
    assertEquals(0, service.next(9005, 0).dataAvail());
    assertEquals(0, service.next(5004, 0).dataAvail());
    p = service.next(18001, 0);
    assertEquals("player", p.readString());
    assertEquals(1, p.readInt());
    assertEquals(25, p.readInt());
  }
}
