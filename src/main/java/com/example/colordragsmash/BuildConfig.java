package com.example.colordragsmash;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bsg.Super.Drag.Color.Memory.Games";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "combsgSuperDragColorMemoryGames";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.1.1";
}
