package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * User verification event during signing.
 */
public interface EventSignVerifyUser  extends EventVerifyUser{
}
