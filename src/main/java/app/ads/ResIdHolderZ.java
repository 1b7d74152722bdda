/*
 * Exposes one int constant, resId, assigned in a static initializer.
 */
package app.ads;

public final class ResIdHolderZ {
  public static final int resId;

  static {
    resId = 2131492866;
  }
}
