package ru.teldalia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.teldalia";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.71";
  public static final int VERSION_CODE = 112;
}
