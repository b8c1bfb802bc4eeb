package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.n00;

import m3.n_2;

/**
 * Remembers a scale type or content set before the holders are attached, and replays it when b()
 * or a() attaches one.
 */
public class b_2 extends FrameLayout
{
  private boolean o;
  private ImageView.ScaleType p;
  private boolean q;
  private e_2 r;
  private f_2 s;
  private n_2 t;

  /**
   * The content setMediaContent was last given.
   */
  public n_2 getMediaContent()
  {
    return this.t;
  }

  public void setImageScaleType(ImageView.ScaleType scaleType)
  {
    // Marks that a scale type was set, so b() can apply it to a holder attached later.
    this.q = true;
    this.p = scaleType;
    f_2 holder = this.s;
    if (holder != null) {
      holder.a.c(scaleType);
    }
  }

  public void setMediaContent(n_2 content)
  {
    // Kept with the fact that it was set, so a() can pass it on.
    this.o = true;
    this.t = content;
    e_2 holder = this.r;
    if (holder != null) {
      holder.a.b(content);
    }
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
        // c() is tested before b(), so at most one delegate call is made.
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
      // A remote failure clears the children, as an unhandled content does.
      removeAllViews();
      y3.n_2.e("", e);
    }
  }

  protected final synchronized void b(f_2 holder)
  {
    this.s = holder;
    if (this.q)
    {
      holder.a.c(this.p);
    }
  }

  protected final synchronized void a(e_2 holder)
  {
    this.r = holder;
    if (this.o)
    {
      holder.a.b(this.t);
    }
  }

  public b_2(Context context) {
    super(context);
  }
}
