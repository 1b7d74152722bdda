package status;

import com.google.android.gms.common.api.Status;

/** Builds the {@link Status} of a status code. */
public final class StatusFactory {

  private StatusFactory() {
  }

  public static Status statusFor(int statusCode) {
    return new Status(statusCode);
  }
}
