// Stand-in for Google Play services' DataHolder: the data a games call loads, here just its status
// code, travelling in a Parcel. The served play-services-base has it, but its constructors fail the
// JVM's bytecode verifier, so the build leaves it out (pom.xml).
package com.google.android.gms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class DataHolder implements Parcelable {

  public static final Creator<DataHolder> CREATOR = new Creator<DataHolder>() {
    @Override
    public DataHolder createFromParcel(Parcel in) {
      return new DataHolder(in.readInt());
    }

    @Override
    public DataHolder[] newArray(int size) {
      return new DataHolder[size];
    }
  };

  private final int statusCode;

  public DataHolder(int statusCode) {
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(statusCode);
  }
}
