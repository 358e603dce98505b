/*
 * Parses a JSON reply into status fields, credentials, notification profiles and up to two nested
 * messages, and turns each message's Base64 content into a SecureBlob. fromBytes runs Gson twice
 * on the same text. The first pass fills this class's flat fields; the second reads a generic map,
 * from which message and nextMessage are copied field by field. Credential getters return the
 * bytes of the stored strings, and clear drops those strings.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import org.spongycastle.util.encoders.Base64;

public class MessageResponse
{
  /**
   * Gson calls the no-argument constructor, so keys missing from the JSON keep these initial
   * values: -1 here, and 0 and "Format OK" for the format status.
   */
  @SerializedName("statusCode")
  private int statusCode = -1;

  @SerializedName("statusDescription")
  private String statusDescription;

  @SerializedName("clientId")
  private String clientId;

  @SerializedName("authToken")
  private String authToken;

  @SerializedName("notificationProfiles")
  private JsonArray notificationProfiles;

  @SerializedName("messagesPending")
  private boolean messagesPending;

  @SerializedName("sessionCredentials")
  private String sessionCredentials;

  private Message message;

  private Message nextMessage;

  @SerializedName("formatStatusCode")
  private int formatStatusCode = 0;

  @SerializedName("formatStatusDescription")
  private String formatStatusDescription = "Format OK";

  public static MessageResponse fromBytes(byte[] response)
    throws JsonSyntaxException
  {
    // The bytes are decoded with the platform default charset; malformed JSON raises
    // JsonSyntaxException.
    MessageResponse message = new Gson().fromJson(new String(response), MessageResponse.class);

    // The nested messages are read from a generic map and copied by hand.
    Map messageRaw = (Map) new Gson().fromJson(new String(response), new TypeToken<Map<String, Object>>() {  } .getType());
    // Only the message and nextMessage keys are acted on here; all other keys are skipped.
    for (Map.Entry e : (Iterable < Map.Entry > ) messageRaw.entrySet()) {
        String ext = (String) e.getKey();
        if (ext.equals("message")) {
            message.message = parseMessage(e);
        }
        if (ext.equals("nextMessage")) {
            message.nextMessage = parseMessage(e);
        }
    }  
    return message;
  }
  
  @SuppressWarnings("unchecked")
private static Message parseMessage(Map.Entry<String, Object> e) {
	// Fields are set only for keys that are present, so absent ones keep the defaults of a new
	// Message. The generic map holds JSON numbers as Double, hence the cast and longValue for the
	// expiry; for example, 1.7E12 becomes 1700000000000.
	Message m = new Message();
    Map map = (Map) e.getValue();
    if (map.containsKey("providerId"))
    	m.providerId = (String) map.get("providerId");
    if (map.containsKey("messageId"))
    	m.messageId = (String) map.get("messageId");
    if (map.containsKey("readNotificationRequested"))
    	m.readNotificationRequested = (Boolean) map.get("readNotificationRequested");
    if (map.containsKey("content"))
    	m.content = (String) map.get("content");
    if (map.containsKey("contentType"))
    	m.contentType = (String) map.get("contentType");
    if (map.containsKey("utcMessageExpireDate"))
    	m.utcMessageExpireDate = ((Double) map.get("utcMessageExpireDate")).longValue();
	return m;
}

public final int getFormatStatusCode() {
    return this.formatStatusCode;
  }

  public final String getFormatStatusDescription() {
    return this.formatStatusDescription;
  }

  public final int getStatusCode()
  {
    return this.statusCode;
  }

  public final String getStatusDescription() {
    return this.statusDescription;
  }

  /**
   * The bytes use the platform default charset. The result is null when the JSON had no clientId,
   * or after clear.
   */
  public final byte[] getClientIdBytes() {
    return this.clientId == null ? null : this.clientId.getBytes();
  }

  // Overwrites the credential references before dropping them.
  public final void clear() {
    this.authToken = "";
    this.authToken = null;
    this.clientId = "";
    this.clientId = null;
    this.sessionCredentials = "";
    this.sessionCredentials = null;
  }

  public final byte[] getAuthTokenBytes() {
    return this.authToken == null ? null : this.authToken.getBytes();
  }

  public final byte[] getSessionCredentialsBytes() {
    return this.sessionCredentials == null ? null : this.sessionCredentials.getBytes();
  }

  public final ArrayList getNotificationProfiles() {
    ArrayList result = null;

    // Returns null, not an empty list, when the key was absent. Each element is read with
    // getAsString, so ["a","b"] yields [a, b].
    if (this.notificationProfiles != null) {
      result = new ArrayList();
      for (int i = 0; i < this.notificationProfiles.size(); ++i)
        result.add(this.notificationProfiles.get(i).getAsString());
    }
    else {
      result = null;
    }
    return result;
  }

  public final Message getMessage() {
    return this.message;
  }

  public final Message getNextMessage() {
    return this.nextMessage;
  }

  public final SecureBlob buildMessage() {
    // The content is Base64-decoded. When there is no message or no content, the builder gets null
    // for the bytes, and it likewise gets null for a missing content type.
    byte[] content = (this.message == null) || (this.message.content == null) ? null : Base64.decode(this.message.content);
    String mimeType = (this.message == null) || (this.message.contentType == null) ? null : this.message.contentType;

    SecureBlob result = new SecureBlob.Builder(content, mimeType).build();
    return result;
  }

  public final SecureBlob buildNextMessage() {
    // Same as buildMessage, but applied to nextMessage.
    byte[] content = (this.nextMessage == null) || (this.nextMessage.content == null) ? null : Base64.decode(this.nextMessage.content);
    String mimeType = (this.nextMessage == null) || (this.nextMessage.contentType == null) ? null : this.nextMessage.contentType;

    SecureBlob result = new SecureBlob.Builder(content, mimeType).build();
    return result;
  }

  public final boolean isMessagesPending()
  {
    return this.messagesPending;
  }
}
