package details;

import android.os.Parcel;
import android.os.Parcelable;

/** A games callback argument; the code reads none of its fields, so none travel. */
public final class DetailsParcel implements Parcelable {

  public static final Creator<DetailsParcel> CREATOR = new Creator<DetailsParcel>() {
    @Override
    public DetailsParcel createFromParcel(Parcel in) {
      return new DetailsParcel();
    }

    @Override
    public DetailsParcel[] newArray(int size) {
      return new DetailsParcel[size];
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
