/*
 * Plain data holder whose public fields Gson maps to and from JSON keys with the same names
 * through @SerializedName; the expiry is a long and the read-notification flag a boolean.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("messageId")
    public String messageId;

    @SerializedName("contentType")
    public String contentType;

    @SerializedName("content")
    public String content;

    @SerializedName("utcMessageExpireDate")
    public long utcMessageExpireDate;

    @SerializedName(value = "readNotificationRequested")
    public boolean readNotificationRequested;

    @SerializedName("providerId")
    public String providerId;

}
