/*
 * Shows an AMap map with a shaded circle around a center and radius given to start, and shows the
 * device's own location with locate, compass and scale controls once coarse location permission is
 * available. start stores the center and radius in static fields before it launches the activity,
 * so onCreate draws whatever the most recent call set. The MapView is created in onCreate and then
 * receives the activity's resume, pause, save-state and destroy callbacks, so the map follows the
 * activity lifecycle.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

public class MapActivity extends BaseCompatActivity {

    private MapView mMapView = null;
    private AMap mAMap;
    private CommonTitleWhiteView mCtContent;
    /**
     * Static rather than carried in the Intent, so these values are shared by every instance in
     * the process and persist after the screen closes.
     */
    private static LatLng sLatLng = null;
    private static double sRadius = 0;

    /**
     * A radius of zero or less still opens the map, but onCreate then skips both the circle and
     * the camera move.
     */
    public static void start(Context context, double lat, double lng, double radius) {
        sLatLng = new LatLng(lat, lng);
        sRadius = radius;
        Intent intent = new Intent(context, MapActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        mCtContent = findViewById(R.id.ct_content);
        mCtContent.setTitle(getString(R.string.duty_range));
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView has to get onCreate with the saved state before getMap is used below.
        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();
        // If start was never called, sLatLng is null and nothing is drawn, so the camera stays at
        // the map's default position.
        if (null != sLatLng && sRadius > 0) {
            CircleOptions options = new CircleOptions();
            options.center(sLatLng).radius(sRadius)
                    .fillColor(getResources().getColor(R.color.colorPrimaryDark30))
                    .strokeColor(getResources().getColor(R.color.color_00BED7))
                    .strokeWidth(2);
            mAMap.addCircle(options);
            // The zoom depends on the radius. For example, 500 keeps zoom 15, while 1000 or more
            // drops it to 12 so that the larger circle fits on screen.
            int zoom = 15;
            if (sRadius >= 1000) {
                zoom = 12;
            }
            mAMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(sLatLng, zoom, 0, 0)));
        }
        // Runtime permission checks exist only from Android M onward, so older versions skip the
        // check and start location at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                }, 0X72, grantResults -> {
                    if (Utils.isGranted(grantResults)) {
                        initLocation();
                    } else {
                        showPopupWindows(getString(R.string.location), getString(R.string.see_duty_range));
                    }
                });
            } else {
                initLocation();
            }
        } else {
            initLocation();
        }
    }

    /**
     * Turns on the my-location layer with updates every 2000 ms and a transparent accuracy circle.
     * LOCATION_ROTATE_NO_CENTER follows the device's heading without recentering the camera, so
     * the view set in onCreate stays put. This runs only after permission is granted or was never
     * needed.
     */
    private void initLocation() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is destroyed after the activity's own teardown, and matching onResume, onPause
        // and onSaveInstanceState calls below keep the MapView in step.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


}
