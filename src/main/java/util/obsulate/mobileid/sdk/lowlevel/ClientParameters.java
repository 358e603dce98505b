package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Values describing client behaviour needed for operation.
 *
 **/
public interface ClientParameters {

    /**
     * Obtain the list of attributes.
     *
     * @return list of attributes
     **/
    public abstract ArrayList getAttributes();

    /**
     * Obtain the value stored under a given name (key).
     *
     * @param name name of element
     * @return value stored
     **/
    public abstract String getValue(String name);

    /**
     * Obtain list of values for entries of the same name (key).
     *
     * @param name name of element
     * @return list of values
     **/
    public abstract ArrayList getValues(String name);

    /**
     * Obtain the header entries.
     *
     * @return header names with their values
     **/
    public abstract Map<String, String[]> getHeaders();

    /**
     * Check whether the given feature is supported.
     *
     * @param name of feature
     * @return true if supported
     **/
    public abstract boolean isSupported(String name);

    /**
     * get version.
     *
     * @return version
     **/
    public abstract Integer getVersion();

    /**
     * get limit.
     *
     * @return limit
     **/
    public abstract Integer getLimit();

    /**
     * get index for the given tag.
     *
     * @return index
     */
    public abstract Integer getIndex(String tag);

    /**
     * get count.
     *
     * @return count
     **/
    public abstract Integer getCount();

    /**
     * get length.
     *
     * @return length
     **/
    public abstract Integer getLength();

    /**
     * set mode.
     *
     * @param mode mode value
     **/
    public abstract void setMode(int mode);

    /**
     * get digest.
     *
     * @return byte array
     **/
    public abstract byte[] getDigest();

    /**
     * get signature.
     *
     * @return byte array
     **/
    public abstract byte[] getSignature();


    public abstract KeyUsage getKeyUsage();

    public abstract String getProfileName();

    public abstract boolean hasEntry(String key);

    public abstract String getLabel();

    public abstract String getId();

    public abstract String getName();
}
