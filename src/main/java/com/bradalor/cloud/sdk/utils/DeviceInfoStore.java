/*
 * Stores device identifiers as strings in private SharedPreferences files, and reads return an
 * empty string when a value is missing. The third-device code, his_deviceid and the UUID share one
 * preferences file, while the MAC has its own file. Writes use apply, so they are queued in the
 * background rather than committed before the setter returns.
 */
package com.bradalor.cloud.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfoStore {

  private static SharedPreferences getPrefs(final Context context, final String name) {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public static String getThirdDeviceCode(final Context context) {
    return getPrefs(context, "thirdDeviceCode").getString("thirdDeviceCode", "");
  }

  public static void setThirdDeviceCode(final Context context, final String value) {
    getPrefs(context, "thirdDeviceCode").edit().putString("thirdDeviceCode", value).apply();
  }

  public static String getMac(final Context context) {
    return getPrefs(context, "mac").getString("mac", "");
  }

  public static void setMac(final Context context, final String value) {
    getPrefs(context, "mac").edit().putString("mac", value).apply();
  }

  public static String getHisDeviceId(final Context context) {
    return getPrefs(context, "thirdDeviceCode").getString("his_deviceid", "");
  }

  public static void setHisDeviceId(final Context context, final String value) {
    getPrefs(context, "thirdDeviceCode").edit().putString("his_deviceid", value).apply();
  }

  public static String getUuid(Context context) {
    String uuid = getPrefs(context, "thirdDeviceCode").getString("KEY_UUID", "");

    if (TextUtils.isEmpty(uuid)) {
      // A random UUID string has 36 characters, and removing its four dashes leaves 32 hex digits.
      // It is stored right away, so later calls return the same value.
      uuid = UUID.randomUUID().toString().replaceAll("-", "");

      setUuid(context, uuid);
    }

    return uuid;
  }

  private static void setUuid(Context context, String uuid) {
    getPrefs(context, "thirdDeviceCode").edit().putString("KEY_UUID", uuid).apply();
  }
}
