// Stand-in for Google Play services' ObjectWrapper (obfuscated v4.b_2): wraps an object for a delegate.
package v4;

public final class b_2 {
  private final Object wrapped;

  private b_2(Object wrapped) {
    this.wrapped = wrapped;
  }

  public static b_2 M2(Object o) {
    return new b_2(o);
  }

  public Object unwrap() {
    return wrapped;
  }
}
