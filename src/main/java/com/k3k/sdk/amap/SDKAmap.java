/*
 * Exposes the AMap location SDK as the "Amap" responder. In handleCustom, type 101 starts location
 * updates and type 102 stops them. Starting first checks coarse-location permission. If it is
 * missing, the permissions are requested under code 3000, the start parameters are saved in args,
 * and onRequestPermissionsResult replays start(args) once the grant arrives. A lazily built
 * AMapLocationClient is configured from the request's JSON, and every fix it delivers is sent back
 * as a type 103 response. onDestroy releases the client, so a later start builds a new one.
 */
package com.k3k.sdk.amap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.k3k.sdk.base.SDKBase;

import org.json.JSONObject;

public class SDKAmap extends SDKBase {
    /**
     * Requested together under code 3000. onRequestPermissionsResult reads only grantResults[0],
     * which belongs to ACCESS_COARSE_LOCATION because it sits first here. start replaces the array
     * on newer platforms.
     */
    protected String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
    };

    private static String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private static final String TAG = "AMapLogger";

    /**
     * Built on the first permitted start and reused by later starts. stop keeps it, while
     * onDestroy releases it and resets it to null.
     */
    private AMapLocationClient mLocationClient = null;

    public SDKAmap() {
    }

    @Override
    protected String getName() {
        return "Amap";
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * Any type other than 101 or 102 returns "false" without side effects.
     */
    @Override
    public String handleCustom(int requestType, JSONObject params) {
        String result = "false";

        switch (requestType) {
            case 101: {
                result = start(params);
            }
            break;
            case 102: {
                result = stop();
            }
            break;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers empty results
        if (requestCode == 3000 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the parameters saved by the start call that triggered the request. If
                // nothing was saved, args is an empty object, its missing keys throw inside start,
                // and start returns "false".
                start(args);
            } else {
                // This returns false after the user has denied permanently. In that case another
                // permission request shows no prompt, so the user is sent to the app's settings
                // page instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Captured as a final local so the click listener can build the settings URI.
                    final String packageName = mActivity.getPackageName();
                    // 被禁止了 去设置界面去打开权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle("权限管理")
                            .setMessage("请前往设置中心开启“定位”权限")
                            .setPositiveButton("去添加权限", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", packageName, null);
                                    intent.setData(uri);
                                    // The settings screen is started with code 3000, so its
                                    // outcome arrives through onActivityResult rather than this
                                    // method.
                                    mActivity.startActivityForResult(intent, 3000);
                                }
                            })
                            .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.d(TAG, "残忍拒绝");
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();

                } else {
                    //用户拒绝了定位权限
                    Toast.makeText(mActivity, "请打开定位权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only coarse location is checked, so start may proceed even when the other requested
     * permissions were refused.
     */
    private boolean checkLocationPermission() {
        int checkResult = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkResult = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            // 低于M的版本使用 PermissionChecker 检查
            checkResult = PermissionChecker.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Any value other than PERMISSION_GRANTED, including the initial -1, counts as not
        // granted.
        return PackageManager.PERMISSION_GRANTED == checkResult;
    }

    private void requestLocationPermission() {
        // The request is asynchronous. The answer comes back later through
        // onRequestPermissionsResult with code 3000.
        ActivityCompat.requestPermissions(mActivity, this.needPermissions, 3000);
    }

    /**
     * Holds the last start parameters that were blocked by missing permission, so the grant path
     * can replay them.
     */
    protected JSONObject args = new JSONObject();

    /**
     * Returns "true" only when the client was configured and started. It returns "false" when
     * permission had to be requested or when params lacks a required value. params must be
     * non-null because toString is called on it straight away.
     */
    private String start(JSONObject params) {
        Log.d(TAG, "AMap start . ");
        Log.d(TAG, "AMap start . " + params.toString());
        String result = "false";

        // On platform levels above P the background location permission is added. The array is
        // swapped before requestLocationPermission reads it, so the request includes that
        // permission.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            needPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    BACKGROUND_LOCATION_PERMISSION};
        }

        if (checkLocationPermission()) {
            if (mLocationClient == null) {
                // The key must be set before the client is constructed. Constants resolves to this
                // package's class because it is not imported.
                AMapLocationClient.setApiKey(Constants.API_KEY);
                mLocationClient = new AMapLocationClient(mActivity);
                // The listener is attached only when the client is created, so a repeated start
                // does not add a second one. Every callback ends in a type 103 response.
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        if (location == null) {
                            // A null fix is reported with error code "-1000" and no extra fields.
                            sendResponse(103, "-1000", null, null);
                        } else {
                            Log.d(TAG, "Location ErrorCode : " + location.getErrorCode());
                            // A non-zero SDK error code is passed through as a string with no
                            // location fields.
                            if (location.getErrorCode() != 0) {
                                sendResponse(103, String.valueOf(location.getErrorCode()), null,
                                        null);
                            } else {
                                int type = location.getLocationType();
                                String provider = location.getProvider();
                                double longitude = location.getLongitude();
                                double latitude = location.getLatitude();
                                double altitude = location.getAltitude();
                                float bearing = location.getBearing();
                                float speed = location.getSpeed();
                                String address = location.getAddress();
                                String country = location.getCountry();
                                String province = location.getProvince();
                                String city = location.getCity();
                                String district = location.getDistrict();
                                String street = location.getStreet();
                                String streetNum = location.getStreetNum();
                                String aoiName = location.getAoiName();
                                String poiName = location.getPoiName();
                                String cityCode = location.getCityCode();
                                String adCode = location.getAdCode();

                                // keys and values are parallel arrays, where keys[i] names
                                // values[i], so a new field means raising both sizes from 18.
                                String[] keys = new String[18];
                                Object[] values = new Object[18];
                                keys[0] = "type";
                                // The primitive fields are autoboxed: int to Integer, double to
                                // Double and float to Float.
                                values[0] = type;
                                keys[1] = "provider";
                                values[1] = provider;
                                keys[2] = "longitude";
                                values[2] = longitude;
                                keys[3] = "latitude";
                                values[3] = latitude;
                                keys[4] = "altitude";
                                values[4] = altitude;
                                keys[5] = "bearing";
                                values[5] = bearing;
                                keys[6] = "speed";
                                values[6] = speed;
                                keys[7] = "address";
                                values[7] = address;
                                keys[8] = "country";
                                values[8] = country;
                                keys[9] = "province";
                                values[9] = province;
                                keys[10] = "city";
                                values[10] = city;
                                keys[11] = "district";
                                values[11] = district;
                                keys[12] = "street";
                                values[12] = street;
                                keys[13] = "streetNum";
                                values[13] = streetNum;
                                keys[14] = "aoiName";
                                values[14] = aoiName;
                                keys[15] = "poiName";
                                values[15] = poiName;
                                keys[16] = "cityCode";
                                values[16] = cityCode;
                                keys[17] = "adCode";
                                values[17] = adCode;

                                sendResponse(103, "0", keys, values);
                            }
                        }
                    }
                });
            }

            // This block runs on every permitted start, even when the client already exists, so a
            // second start with new parameters reconfigures and restarts updates.
            if (mLocationClient != null) {
                int mode = -1;
                boolean gps = false;
                boolean cache = false;
                boolean address = false;
                long interval = 0L;

                try {
                    // All five keys are required. A missing key or a wrong type throws
                    // JSONException, the empty catch skips starting, and the result stays "false".
                    mode = params.getInt("mode");
                    gps = params.getBoolean("gps");
                    cache = params.getBoolean("cache");
                    address = params.getBoolean("address");
                    interval = params.getLong("interval");

                    // The interval is clamped to at least 1000 ms. For example, 500 becomes 1000,
                    // while 5000 is kept.
                    if (interval < 1000L) {
                        interval = 1000L;
                    }

                    AMapLocationClientOption option = new AMapLocationClientOption();
                    // mode is used as an ordinal into AMapLocationMode. An index outside the enum
                    // throws ArrayIndexOutOfBoundsException, which is caught, so start returns
                    // "false".
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.values()[mode]);
                    option.setGpsFirst(gps);
                    option.setLocationCacheEnable(cache);
                    option.setNeedAddress(address);
                    option.setInterval(interval);
                    // HTTPS is used from API level P upward and HTTP below it. This is set through
                    // a static method rather than on this option object.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
                    } else {
                        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
                    }
                    mLocationClient.setLocationOption(option);
                    mLocationClient.startLocation();

                    result = "true";
                } catch (Exception e) {
                }
            }
        } else {
            // Without permission nothing starts now. The request goes out, params is kept in args,
            // and "false" is returned. The real start happens later on the grant path.
            Log.d(TAG, "AMap need location permission");
            requestLocationPermission();

            this.args = params;
        }

        return result;
    }

    /**
     * Stops updates but keeps the client, so a later start reuses it. Returns "false" if no client
     * exists, which happens before any permitted start and after onDestroy.
     */
    private String stop() {
        String result = "false";

        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            result = "true";
        }

        return result;
    }
}
