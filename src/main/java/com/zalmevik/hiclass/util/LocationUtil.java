/*
 * Wraps one AMap location client in a lazily created singleton configured for single high-accuracy
 * fixes. getCurrentLocation starts a fix, forwards the first good result to the caller, then stops
 * the client. start and stop manage which single listener is registered. inRange is a standalone
 * distance test.
 */
package com.zalmevik.hiclass.util;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;

public class LocationUtil {
  private static LocationUtil sInstance;
  private AMapLocationClient mClient;
  private AMapLocationListener mListener = null;

  private LocationUtil() {
    try {
      // The SDK refuses a client until it is told of the privacy consent, which the user gave on
      // the host's start screen before the client could be entered.
      AMapLocationClient.updatePrivacyShow(HiClassApp.getInstance().getApplicationContext(), true, true);
      AMapLocationClient.updatePrivacyAgree(HiClassApp.getInstance().getApplicationContext(), true);
      mClient = new AMapLocationClient(HiClassApp.getInstance().getApplicationContext());

      AMapLocationClientOption mOption = new AMapLocationClientOption();
      mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      mOption.setOnceLocation(true);
      mClient.setLocationOption(mOption);
    } catch (Throwable t) {
      // Any failure while creating or configuring the client is rethrown unchanged, so getInstance
      // can throw a checked exception it does not declare; sInstance stays null and the next call
      // tries again.
      throw sneakyThrow(t);
    }
  }

  public static LocationUtil getInstance() {
    if (sInstance == null) {
      sInstance = new LocationUtil();
    }

    return sInstance;
  }

  /**
   * True when the straight-line distance between center and point is at most radius, so a point
   * exactly on the boundary counts as inside; radius must use the unit the SDK distance returns.
   */
  public static boolean inRange(double latC, double lonC, float radius, double lat, double lon) {
    return CoordinateConverter.calculateLineDistance(new DPoint(latC, lonC), new DPoint(lat, lon))
        <= radius;
  }

  public void getCurrentLocation(final AMapLocationListener update) {
    AMapLocationListener listener =
        aMapLocation -> {
          // On a null or failed fix it shows a toast and returns without calling update or stop.
          if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            ToastUtils.showShortToast(R.string.location_failed);

            return;
          }

          if (update != null) {
            update.onLocationChanged(aMapLocation);
          }

          stop();
        };

    start(listener);
  }

  public void start(AMapLocationListener listener) {
    // Unregisters the previous listener so only the newest one receives updates.
    if (mListener != null) {
      mClient.unRegisterLocationListener(mListener);
    }

    mListener = listener;
    mClient.setLocationListener(listener);
    mClient.startLocation();
  }

  public void stop() {
    // mListener stays set after stop, so the next start unregisters it again before registering
    // its own.
    if (mListener != null) {
      mClient.unRegisterLocationListener(mListener);
    }

    mClient.stopLocation();
  }

  // Rethrows a checked exception unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
