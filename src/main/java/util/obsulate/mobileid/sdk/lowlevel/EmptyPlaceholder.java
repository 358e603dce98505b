/*
 * Stateless final class whose only member is a public no-argument constructor.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class EmptyPlaceholder {

  public EmptyPlaceholder() {}
}
