/*
 * Final class with no members, state or behaviour.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class Placeholder {
}
