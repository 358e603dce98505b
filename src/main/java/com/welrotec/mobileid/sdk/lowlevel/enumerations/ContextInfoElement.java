/*
 * Items of contextual device information, such as location, network details, local time, the
 * rooted flag and OS data.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum ContextInfoElement {
    GEOLOCATION,
    IP_ADDRESS,
    NETWORK_INFO_WIFI_SSID,
    NETWORK_INFO_MOBILE_NAME,
    NETWORK_TYPE,
    LOCAL_TIME,
    DEVICE_FINGERPRINT,
    ROOTED_FLAG,
    OS_TYPE,
    OS_VERSION
}
