// Stand-in for the Google Mobile Ads SDK's VideoOptions (obfuscated m3.x_2): an options value.
package m3;

public final class x_2 {
  public x_2() {}
}
