// Stand-in for Google Play services' result holder (play-services-base, not served here; the code
// names it by its shrunk name e_2): it takes a call's result, a(..), or its failure status, b(..).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

public interface e_2 {
  void a(Object result);

  void b(Status status);
}
