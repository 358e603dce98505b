/*
 * Enumerates error codes stored as hexadecimal strings, which getDecimalCode turns into base-10
 * text, so CONFIGURATION_ERROR ("2A") gives "42" and SPAM ("FF") gives "255".
 */
package util.obsulate.mobileid.sdk.lowlevel;

public enum ErrorCode2
{
    DEFAULT("20"), USER_CANCEL("21"), INVALID_KEY_INDEX("22"), INVALID_KEY_LENGTH("23"), INVALID_KEY_USAGE(
            "24"), TIMEOUT("25"), INCORRECT_POP_CODE("26"), PIN_BLOCKED("27"), PUK_BLOCKED(
            "28"), COMMUNICATION_ERROR("29"), CONFIGURATION_ERROR("2A"), REGISTER_ERROR(
            "2B"), INTERNAL_ERROR("2D"), DTBD_TEXT_MISSING("2E"), WRONG_HASH("2F"), POSTPONE_SIGNATURE(
            "30"), CANCEL_KEYS_DELETED("31"), CONFIGURATION_CONTENT_ERROR("33"), LANGUAGE_CHANGE_NOT_ALLOWED(
            "34"), TIMEOUT_KEYS_DELETED("35"), SPAM("FF");

    private String hexCode;

    private ErrorCode2( String hexCode)
    {
        this.hexCode = hexCode;
    }

    /**
     * The hex value is parsed again on each call, and it is assigned only in the constructor.
     */
    public final String getDecimalCode()
    {
        return Integer.toString(Integer.parseInt(this.hexCode, 16));
    }
}
