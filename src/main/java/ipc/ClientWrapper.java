/*
 * Carries one Bundle across a binder as a Parcelable. writeToParcel writes only that bundle, and
 * CREATOR rebuilds the wrapper by reading it back with this class's loader, so both sides depend
 * on that one-field layout.
 */
package ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** What the games client hands back for transaction 1001: the client's data in a Bundle. */
public final class ClientWrapper implements Parcelable {

  public static final Creator<ClientWrapper> CREATOR = new Creator<ClientWrapper>() {
    @Override
    public ClientWrapper createFromParcel(Parcel in) {
      return new ClientWrapper(in.readBundle(ClientWrapper.class.getClassLoader()));
    }

    @Override
    public ClientWrapper[] newArray(int size) {
      return new ClientWrapper[size];
    }
  };

  private final Bundle data;

  public ClientWrapper(Bundle data) {
    this.data = data;
  }

  public Bundle getData() {
    return data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeBundle(data);
  }
}
