package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.PermissionsType;

import java.util.List;

/**
 * This event informs the UI that device permissions are needed.<br>
 * Use {@link #getPermissionTypeList()} function to obtain list of needed permissions.
 */
public interface EventNeedPermission extends EventAbortable {

    /**
     * @return list of needed device permissions
     *
     */
    List<PermissionsType> getPermissionTypeList();

    /**
     * Use this function to notify SDK to continue once the permissions given in
     * {@link #getPermissionTypeList()} have been requested.
     */
    void proceed();
}
