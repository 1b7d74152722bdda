package results;

import android.os.Parcel;
import android.os.Parcelable;

/** A games callback argument; the code reads none of its fields, so none travel. */
public final class ResultParcel implements Parcelable {

  public static final Creator<ResultParcel> CREATOR = new Creator<ResultParcel>() {
    @Override
    public ResultParcel createFromParcel(Parcel in) {
      return new ResultParcel();
    }

    @Override
    public ResultParcel[] newArray(int size) {
      return new ResultParcel[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
  }
}
