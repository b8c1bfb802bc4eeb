/*
 * Holds an immutable set of options built with the nested builder a_2; its constructor copies each
 * builder field and its methods just return them. Builder defaults are false for a, c, f and g, 0
 * for b and h, 1 for e and i, and null for d.
 */
package com.google.android.gms.ads.nativead;

import m3.x_2;

public final class c_2
{
  private final boolean a;
  private final int b;
  private final boolean c;
  private final int d;
  private final x_2 e;
  private final boolean f;
  private final boolean g;
  private final int h;
  private final int i;

  /**
   * Returns the builder's e, set by a_2.c(int) and 1 by default; c_2 swaps d and e relative to the
   * builder.
   */
  public int a()
  {
    return this.d;
  }

  public int b()
  {
    return this.b;
  }

  /**
   * Returns the options given to a_2.h, or null if h was never called.
   */
  public x_2 c()
  {
    return this.e;
  }

  public boolean d()
  {
    return this.c;
  }

  public boolean e()
  {
    return this.a;
  }

  public final int f()
  {
    return this.h;
  }

  public final boolean g()
  {
    return this.g;
  }

  public final boolean h()
  {
    return this.f;
  }

  public final int i()
  {
    return this.i;
  }

  c_2(a_2 builder)
  {
    this.a = builder.a;
    this.b = builder.b;
    this.c = builder.c;
    this.d = builder.e;
    this.e = builder.d;
    this.f = builder.f;
    this.g = builder.g;
    this.h = builder.h;
    this.i = builder.i;
  }

  public static final class a_2
  {
    private x_2 d;
    private boolean a = false;
    private int b = 0;
    private boolean c = false;
    private int e = 1;
    private boolean f = false;
    private boolean g = false;
    private int h = 0;
    private int i = 1;

    public c_2 a()
    {
      return new c_2(this);
    }

    /**
     * One call sets both the flag and the value read back through g() and f().
     */
    public a_2 b(int value, boolean flag)
    {
      this.g = flag;
      this.h = value;
      return this;
    }

    public a_2 c(int value)
    {
      this.e = value;
      return this;
    }

    public a_2 d(int value)
    {
      this.b = value;
      return this;
    }

    public a_2 e(boolean flag)
    {
      this.f = flag;
      return this;
    }

    public a_2 f(boolean flag)
    {
      this.c = flag;
      return this;
    }

    public a_2 g(boolean flag)
    {
      this.a = flag;
      return this;
    }

    public a_2 h(x_2 options)
    {
      this.d = options;
      return this;
    }

    public final a_2 q(int value)
    {
      this.i = value;
      return this;
    }
  }
}
