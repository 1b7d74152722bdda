package logging;

import android.util.Log;

/** Logs through android.util.Log under the tag each call gives. */
public final class Logger {

  // The name is accepted but not kept: every call gives its own tag.
  public Logger(String name) {
  }

  public void debug(String tag, String msg) {
    Log.d(tag, msg);
  }

  public void warn(String tag, String msg) {
    Log.w(tag, msg);
  }

  public void error(String tag, String msg, Throwable exc) {
    Log.e(tag, msg, exc);
  }
}
