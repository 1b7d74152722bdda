package binder;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes binder call arguments. A Parcelable travels as 0 (null) or 1 followed by the
 * object; a boolean as an int.
 */
public final class ParcelHelper {

  private ParcelHelper() {
  }

  public static <T> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
    return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
  }

  public static boolean readBoolean(Parcel parcel) {
    return parcel.readInt() != 0;
  }

  public static void writeTyped(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      value.writeToParcel(parcel, 0);
    }
  }

  public static void writeInterface(Parcel parcel, IInterface value) {
    parcel.writeStrongBinder(value == null ? null : value.asBinder());
  }

  public static void writeBundle(Parcel parcel, Bundle bundle) {
    writeTyped(parcel, bundle);
  }
}
