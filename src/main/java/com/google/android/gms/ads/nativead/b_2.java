/*
 * A FrameLayout that records a media content and an image scale type and passes each on to a
 * holder, whichever comes first, the setter or the attach call. Each setter stores its value with
 * a flag and forwards it if a holder is attached; a() and b() attach a holder and replay the
 * stored value if its flag is set. setMediaContent also offers this view to the content's delegate
 * and removes the child views when it is not taken or the call throws.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.n00;

import m3.n_2;

public class b_2 extends FrameLayout
{
  private boolean mediaContentSet;
  private ImageView.ScaleType scaleType;
  /**
   * Separate from scaleType, so a null set explicitly is still replayed to a later holder.
   */
  private boolean scaleTypeSet;
  private e_2 mediaContentHolder;
  private f_2 scaleTypeHolder;
  private n_2 mediaContent;

  /**
   * The content setMediaContent was last given.
   */
  public n_2 getMediaContent()
  {
    return this.mediaContent;
  }

  public void setImageScaleType(ImageView.ScaleType scaleType)
  {
    this.scaleTypeSet = true;
    this.scaleType = scaleType;
    f_2 holder = this.scaleTypeHolder;
    if (holder != null) {
      holder.a.c(scaleType);
    }
  }

  public void setMediaContent(n_2 content)
  {
    // Kept with the fact that it was set, so a() can pass it on.
    this.mediaContentSet = true;
    this.mediaContent = content;
    e_2 holder = this.mediaContentHolder;
    if (holder != null) {
      holder.a.b(content);
    }
    // With null content the holder is still told above, but the child views are left as they are.
    if (content == null) {
      return;
    }
    try
    {
      n00 delegate = content.a();
      if (delegate != null)
      {
        // Views are cleared unless the content takes over this view
        boolean handled = false;
        // c() is tried first, so when both c() and b() are true only I0 is called.
        if (content.c())
        {
          handled = delegate.I0(v4.b_2.M2(this));
        }
        else if (content.b())
        {
          handled = delegate.Y(v4.b_2.M2(this));
        }
        if (handled)
        {
          return;
        }
        removeAllViews();
      }
    }
    catch (RemoteException e)
    {
      removeAllViews();
      y3.n_2.e("", e);
    }
  }

  protected final synchronized void b(f_2 holder)
  {
    this.scaleTypeHolder = holder;
    if (this.scaleTypeSet)
    {
      holder.a.c(this.scaleType);
    }
  }

  protected final synchronized void a(e_2 holder)
  {
    this.mediaContentHolder = holder;
    if (this.mediaContentSet)
    {
      holder.a.b(this.mediaContent);
    }
  }

  public b_2(Context context) {
    super(context);
  }
}
