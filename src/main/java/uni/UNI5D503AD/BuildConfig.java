package uni.UNI5D503AD;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI5D503AD";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 196;
  public static final String VERSION_NAME = "1.9.6";
  public static final String UTSVersion = "35443530334144";
  public static final String OAK = "YOUR_OAK";
}
