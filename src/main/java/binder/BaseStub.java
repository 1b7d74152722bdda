package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service side of a binder interface: checks the interface descriptor of each incoming call
 * and hands it to {@link #dispatchTransaction}.
 */
public abstract class BaseStub extends Binder implements IInterface {

  /** A stub that attaches no interface descriptor. */
  protected BaseStub() {
  }

  protected BaseStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code > LAST_CALL_TRANSACTION) {
      // Binder's own calls (interface query, dump, ...).
      return super.onTransact(code, data, reply, flags);
    }
    data.enforceInterface(getInterfaceDescriptor());
    return dispatchTransaction(code, data, reply, flags);
  }

  /** Handles one call; returns false for a code the interface does not know. */
  protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
