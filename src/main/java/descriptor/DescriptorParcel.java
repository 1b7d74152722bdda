package descriptor;

import android.os.Parcel;
import android.os.Parcelable;

/** A games callback argument; the code reads none of its fields, so none travel. */
public final class DescriptorParcel implements Parcelable {

  public static final Creator<DescriptorParcel> CREATOR = new Creator<DescriptorParcel>() {
    @Override
    public DescriptorParcel createFromParcel(Parcel in) {
      return new DescriptorParcel();
    }

    @Override
    public DescriptorParcel[] newArray(int size) {
      return new DescriptorParcel[size];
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
