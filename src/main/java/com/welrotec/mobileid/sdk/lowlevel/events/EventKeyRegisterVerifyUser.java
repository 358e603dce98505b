package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * User verification event during key registration.
 */
public interface EventKeyRegisterVerifyUser extends EventVerifyUser {

}
