/*
 * Holds one integer layout resource identifier as a public compile-time constant.
 */
package ads.loading;

 public final class LayoutIds {

  public static final int layout = 2131296525;
}
