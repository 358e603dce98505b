/*
 * One mobile identity in the form Gson maps to JSON, using the short property names set by
 * SerializedName. The id and the capability set are final, and name and type are set only by the
 * constructor here. The getters return the set exactly as it was given, without a copy.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class MobileIdentity {

    @SerializedName("mid")
    private final String mobileId;

    @SerializedName("suvm")
    private final Set<String> capabilities;

    @SerializedName("n")
    private String name;

    @SerializedName("t")
    private String type;

    public MobileIdentity(String moId,
     Set<String> capas, String name, String type) {
        mobileId = moId;
        capabilities = capas;
        this.name = name;
        this.type = type;
    }

    public final String getMobileId() {
        return mobileId;
    }

    public final Set<String> getCapabilities() {
        return capabilities;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }
}
