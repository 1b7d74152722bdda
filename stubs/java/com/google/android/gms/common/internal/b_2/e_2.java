// Stand-in for a Google Play services callback (play-services-base, not served here; the code
// names it by its shrunk name b_2.e_2): R0() is called when the call it waits for has completed.
package com.google.android.gms.common.internal.b_2;

public interface e_2 {
  void R0();
}
