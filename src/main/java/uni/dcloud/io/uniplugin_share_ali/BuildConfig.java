package uni.dcloud.io.uniplugin_share_ali;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "uni.dcloud.io.uniplugin_share_ali";
  public static final String BUILD_TYPE = "debug";
}
