package com.welrotec.mobileid.standaloneapplication;

/**
 * Do not edit! It's used to keep build settings settings.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welrotec.mobileid.standaloneapplication";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standin";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "0.0.27";
  // Fields from build type: release
  public static final String BUILD_NAME = "Test3";
  // Fields from product flavor: real
  public static final String IPMS_APP_ID = "application";
  public static final String IPMS_DOMAIN = "default";
  public static final String IPMS_PUB_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy8SpsF5d7b5iv06nwqDyFc45/WjZEuBcbDgBEEwOUKcqwUJ9u0ryI6Qu1yJnWFb3Gfgxtg725InlFk6+h6aqSEI24kLBFgqUY6pA9wf/O3eU7L7Y9oCCsCeuXj/tTY9XodWS+0tR4LVtbr+4FcD/fZE6FAd0WPCUekuopkTX8iDTDzwsgUx3aHFE64G69lZEv4R/xf4DGp2GivI+V4DOhVANkBq8rycuzvrY/ygaAjshjkDhqq9YHZAIJjAG796Yr38x6o5ZO33S4KueuLc2go8EgZEQpD3Dlc26BM9Qu4uViVyfNTlWc8YwKOx3+68Rq67CyqEsFY2cfIcWXwUsnwIDAQAB";
  public static final String IPMS_URL = "https://127.0.0.1:18443/ipms-messenger-service-1.2.0/api/client/v1/action";
  public static final String NOTIFICATION_SENDER_ID = "YOUR_SENDER_ID";
}
