package com.welrotec.mobileid.standaloneapplication;

/**
 * Do not edit! It's used internally by the Gradle/Gradle Android Plug-in build system.
 * If you want to make changes here, edit the manifest.xml before building.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.welrotec.mobileid.standaloneapplication.permission.C2D_MESSAGE";
  }
}
