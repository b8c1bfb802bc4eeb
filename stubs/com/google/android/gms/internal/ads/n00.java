// Stand-in for the Google Mobile Ads SDK's internal media-view delegate (n00): takes over a
// wrapped view for video (I0) or an image (Y); true when handled.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface n00 {
  boolean I0(v4.b_2 wrapper) throws RemoteException;

  boolean Y(v4.b_2 wrapper) throws RemoteException;
}
