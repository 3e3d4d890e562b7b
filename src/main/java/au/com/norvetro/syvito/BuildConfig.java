package au.com.norvetro.syvito;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.com.norvetro.syvito";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.4.1";
  public static final int VERSION_CODE = 60401;
}
