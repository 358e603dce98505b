/*
 * Describes a device: its name, serial number, identifier, version, enabled and supported flags,
 * URL, timeout and ClientParameters.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public interface DeviceInfo {
    String getDeviceName();

    ClientParameters getKey();

    String getSerialNumber();

    boolean isEnabled();

    boolean isSupported();

    int getVersion();
    
    public String getIdentifier();
    
    public String getUrl();
    
    public int getTimeout();

}
