package com.welrotec.mobileid.standaloneapplication;

/**
 * Do not edit! It's used to keep build settings settings.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welrotec.mobileid.standaloneapplication";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "real";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "0.0.27";
  // Fields from build type: release
  public static final String BUILD_NAME = "Test3";
  // Fields from product flavor: real
  public static final String IPMS_APP_ID = "application";
  public static final String IPMS_DOMAIN = "default";
  public static final String IPMS_PUB_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoRaX1Km3dBT49IKwGj9kisGwBdIo9srNiJCFW+8mnED3MLMIBzKIIVZqRz/4ylMgWGtHyW7QBI2f1cabca0zeghHyvpCtMj0459p+FR5XZBa+nxanQ//W7xM5odjACgjk8Em3oIEErQ16jHMEWSbK3Mo4q5/wAr7Gyn8uHckCV7Nc4hOMSvui4aYmUCB9we2u4nEFk7+GmSB1KEqqnGjSUek8NVa47BitWTfPKqkzP62Em9ob7WLUvaXSDKG1+yOnBNDFFpEHSyDSLOD19MhFpH1ce6eZmfJyesnhu195NlKYxnry3N/J/sJPTcFs0QnDKSHcg+/GXXpUWpZuSetOQIDAQAB";
  public static final String IPMS_URL = "https://ipms.example/ipms-messenger-service-1.2.0/api/client/v1/action";
  public static final String NOTIFICATION_SENDER_ID = "YOUR_SENDER_ID";
}
