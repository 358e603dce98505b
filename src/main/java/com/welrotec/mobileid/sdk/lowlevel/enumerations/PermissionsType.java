/*
 * Two permission types: geolocation and reading phone state.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum PermissionsType {
    GEO_LOCATION,
    READ_PHONE_STATE
}
