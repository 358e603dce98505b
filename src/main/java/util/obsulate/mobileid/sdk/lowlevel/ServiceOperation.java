/*
 * Names the service operations, each carrying a string value identical to its constant name; for
 * example AUTHENTICATE.getValue() returns "AUTHENTICATE".
 */
package util.obsulate.mobileid.sdk.lowlevel;

public enum ServiceOperation {
    REGISTER("REGISTER"),
    UNREGISTER("UNREGISTER"),
    UPDATE_NOTIFICATION_PROFILE("UPDATE_NOTIFICATION_PROFILE"),
    GET_NOTIFICATION_PROFILE("GET_NOTIFICATION_PROFILE"),
    GET_MESSAGE("GET_MESSAGE"),
    NOTIFY_MESSAGE_READ("NOTIFY_MESSAGE_READ"),
    POST_MESSAGE("POST_MESSAGE"),
    AUTHENTICATE("AUTHENTICATE");

    private final String value;

    ServiceOperation(String string) {
        this.value = string;
    }

    public final String getValue() {
        return this.value;
    }
}
