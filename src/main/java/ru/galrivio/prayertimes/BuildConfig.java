package ru.galrivio.prayertimes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);

  public static final String LIBRARY_PACKAGE_NAME = "ru.galrivio.prayertimes";

  public static final String BUILD_TYPE = "release";

  public static final Long PARAMS_LAST_MODIFIED = 1769699269284L;
}
