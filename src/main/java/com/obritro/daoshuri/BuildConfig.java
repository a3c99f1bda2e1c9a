package com.obritro.daoshuri;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obritro.daoshuri";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yybSub";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "7.4.0";
  public static final String FLAVOR_aso = "sub";
  public static final String FLAVOR_store = "yyb";
  public static final String CHANNEL = "yyb";
}
