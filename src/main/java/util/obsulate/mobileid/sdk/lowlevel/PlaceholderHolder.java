/*
 * Declares an empty final class with no fields or methods.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class PlaceholderHolder {
}
