/*
 * Models a service request that Gson turns into JSON under the keys method, securityMethod,
 * version, securityParameters and methodParameters. The constructor fills the security block with
 * a timestamp and the signature key, which is stored under domain, and it starts an empty method
 * block. Setters then add credentials, user details, content and profiles. toJsonBytes serializes
 * the result and then blanks the credentials, so every setter must run before it.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.spongycastle.util.encoders.Base64;

public class ServiceRequest
{
    @SerializedName("method")
    public String method;
    @SerializedName("securityMethod")
    public String securityMethod;
    @SerializedName("version")
    public int version;
    @SerializedName("securityParameters")
    public ServiceRequest.SecurityParameters securityParameters;
    @SerializedName("methodParameters")
    public ServiceRequest.MethodParameters methodParameters;

    /**
     * Rejects a null or empty method, securityMethod or signatureKey, and stores the timeout
     * argument as utcTimestamp.
     */
    public ServiceRequest( int version, String method, String securityMethod, String signatureKey,
                           long timeout)
            throws ConfigurationException
    {
        if ((method == null) || (method.length() == 0) || (securityMethod == null)
                || (securityMethod.length() == 0) || (signatureKey == null)
                || (signatureKey.length() == 0))
        {
            throw new IllegalArgumentException("Initialization of parameters should not be empty");
        }
        this.version = version;
        this.method = method;
        this.securityMethod = securityMethod;
        this.securityParameters = new ServiceRequest.SecurityParameters(timeout, signatureKey);
        this.methodParameters = new ServiceRequest.MethodParameters();
    }

    public final void setApplicationId( String applicationId)
    {
        this.methodParameters.applicationId = applicationId;
    }

    /**
     * A null or empty array leaves its field null, and Gson omits null fields by default, so that
     * key is absent from the JSON. Bytes are decoded with the platform default charset.
     */
    public final void setSecurityValues( byte[] otp, byte[] pairingCode, byte[] userId)
    {
        if ((otp != null) && (otp.length != 0))
        {
            this.securityParameters.otp = new String(otp);
        }
        if ((pairingCode != null) && (pairingCode.length != 0))
        {
            this.securityParameters.registrationCode = new String(pairingCode);
        }
        if ((userId != null) && (userId.length != 0))
        {
            this.securityParameters.userId = new String(userId);
        }
    }

    /**
     * Both values must be non-empty, otherwise ConfigurationException reports the client as not
     * registered.
     */
    public final void setClientCredentials( byte[] identifier, byte[] sigature)
            throws ConfigurationException
    {
        if ((identifier == null) || (identifier.length == 0) || (sigature == null)
                || (sigature.length == 0))
        {
            throw new ConfigurationException("Client has not yet been registered!");
        }
        this.securityParameters.clientId = new String(identifier);
        this.securityParameters.authToken = new String(sigature);
    }

    public final void setUserDetails( String userAgent, String userAlias,
                                      ArrayList<String> notificationProfiles)
    {
        this.methodParameters.platform = userAgent;
        this.methodParameters.userAlias = userAlias;

        setNotificationProfiles(notificationProfiles);
    }

    /**
     * Values land in fields with other names: the title goes to providerId, the text to messageId
     * and the layout to contentType. A null image leaves content null and so absent from the JSON.
     */
    public final void setContent( String messageTitle, String messageText, byte[] messageImage,
                                  String layout)
    {
        this.methodParameters.providerId = messageTitle;
        this.methodParameters.messageId = messageText;
        this.methodParameters.content = ((messageImage != null)
                ? new String(Base64.encode(messageImage))
                : null);
        this.methodParameters.contentType = layout;
    }

    /**
     * This clears messageId, and any value of zero or more makes toJsonBytes include
     * responseDelaySeconds.
     */
    public final void setResponseDelaySeconds( int responseDelaySeconds)
    {
        this.methodParameters.messageId = null;
        this.methodParameters.responseDelaySeconds = responseDelaySeconds;
    }

    /**
     * Always replaces the array, so a null list yields [] in the JSON rather than an omitted key.
     */
    public final void setNotificationProfiles( ArrayList<String> list)
    {
        JsonArray notificationProfiles = new JsonArray();
        if (list != null)
        {
            for (String profile : list)
            {
                notificationProfiles.add( new JsonPrimitive(profile));
            }
        }
        this.methodParameters.notificationProfiles = notificationProfiles;
    }

    public final byte[] toJsonBytes()
    {
        Gson gson = new Gson();
        // Modifier value 2 is java.lang.reflect.Modifier.PRIVATE. While the delay is negative (its
        // default is -1), private fields are left out, and here the only one is
        // responseDelaySeconds. After setResponseDelaySeconds(30), the JSON carries
        // "responseDelaySeconds":30.
        if (this.methodParameters.responseDelaySeconds < 0)
        {
            gson = new GsonBuilder().disableHtmlEscaping()
                    .excludeFieldsWithModifiers(new int[] {2}).create();
        }
        else
        {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        String text = gson.toJson(this);

        // getBytes uses the platform default charset.
        byte[] b = text.getBytes();

        // the credentials are cleared once they have been serialized
        byte[] empty = "".getBytes();
        if (this.securityParameters != null)
        {
            // Empty strings are not null, so a later toJsonBytes call writes these five keys as ""
            // instead of omitting them.
            this.securityParameters.clientId = new String(empty);
            this.securityParameters.authToken = new String(empty);
            this.securityParameters.otp = new String(empty);
            this.securityParameters.registrationCode = new String(empty);
            this.securityParameters.userId = new String(empty);
        }
        return b;
    }

    private class MethodParameters
    {
        @SerializedName("applicationId")
        public String applicationId;
        @SerializedName("providerId")
        public String providerId;
        @SerializedName("messageId")
        public String messageId;
        @SerializedName("content")
        public String content;
        @SerializedName("contentType")
        public String contentType;
        @SerializedName("userAlias")
        public String userAlias;
        @SerializedName("platform")
        public String platform;
        @SerializedName("notificationProfiles")
        public JsonArray notificationProfiles;
        @SerializedName("clientData")
        public ServiceRequest.DeviceInfo clientData = new ServiceRequest.DeviceInfo();
        /**
         * -1 marks the delay as unset for toJsonBytes.
         */
        @SerializedName("responseDelaySeconds")
        private int responseDelaySeconds = -1;

        private MethodParameters()
        {
        }
    }

    private class SecurityParameters
    {
        @SerializedName("clientId")
        public String clientId;
        @SerializedName("authToken")
        public String authToken;
        @SerializedName("domain")
        public String domain;
        @SerializedName("utcTimestamp")
        public long utcTimestamp;
        @SerializedName("otp")
        public String otp;
        @SerializedName("registrationCode")
        public String registrationCode;
        @SerializedName("userId")
        public String userId;

        public SecurityParameters( long utcTimestamp, String domain)
        {
            this.utcTimestamp = utcTimestamp;
            this.domain = domain;
        }
    }

    private class DeviceInfo
    {
        @SerializedName("osVersion")
        public String osVersion = Build.VERSION.RELEASE;

        private DeviceInfo()
        {
        }
    }
}
