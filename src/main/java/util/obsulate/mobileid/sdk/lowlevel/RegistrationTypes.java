package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Classes relating to registration.
 */
public final class RegistrationTypes {

  /**
   * A type of registration information.
   */

  public enum RegistrationType {
    /**
     * One-Time Password.
     */

    OTP("OTP"),

    /**
     * Registration code.
     */
    REG_CODE("REG_CODE");

    /**
     * The actual value for this {@link RegistrationType}.
     */
    private final String value;

    /**
     * Each constant carries the string sent in registration requests, which here equals the
     * constant's name.
     */
    private RegistrationType(String value) {
      this.value = value;
    }

    /**
     * Returns the underlying values of the enum.
     */
    public final String getValue() {
      return value;
    }
  }
}
