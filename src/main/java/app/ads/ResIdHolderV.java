/*
 * Exposes one int constant, resId, assigned in a static initializer.
 */
package app.ads;

public final class ResIdHolderV {
  public static final int resId;

  static {
    resId = 2131034224;
  }
}
