/*
 * Answers native requests for device and app properties as strings, with the literal "false"
 * meaning the value is unavailable. handleRequest maps each numeric request code to one private
 * getter. onCreate must run first: it creates the signal listener that onPause and onResume detach
 * and reattach, and it reads total memory and CPU model once from /proc into cached fields. Signal
 * strength is also cached, filled by the listener or by polling cell info when the cache is empty.
 * The two generated identifiers persist as files in a hidden directory on external storage, so
 * they survive reinstalls when storage access is granted.
 */
package com.k3k.device.extend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.k3k.lib.base.Helper;
import com.k3k.lib.base.Utils;
import com.k3k.lib.responder.Responder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Responder supplies mActivity and the lifecycle and request hooks overridden here; every getter
 * reads its context from mActivity.
 */
public class Getter extends Responder {

    // responder name
    private static final String RESPONDER_NAME                 = "Getter";

    // request type
    private static final int REQUEST_TYPE_UDID                 = 101;
    private static final int REQUEST_TYPE_UUID                 = 102;
    private static final int REQUEST_TYPE_APP_VERSION          = 103;
    private static final int REQUEST_TYPE_SDK_VERSION          = 104;
    private static final int REQUEST_TYPE_OS_VERSION           = 105;
    private static final int REQUEST_TYPE_MODEL                = 106;
    private static final int REQUEST_TYPE_CACHE_DIR            = 107;
    private static final int REQUEST_TYPE_TEMP_DIR             = 108;
    private static final int REQUEST_TYPE_BASEBAND_VERSION     = 109;
    private static final int REQUEST_TYPE_SERIAL_NO            = 110;
    private static final int REQUEST_TYPE_WIFI_INTERFACE       = 111;
    private static final int REQUEST_TYPE_BUNDLE_ID            = 112;
    private static final int REQUEST_TYPE_PACKAGE_NAME         = 113;
    private static final int REQUEST_TYPE_NETWORK_TYPE         = 114;
    private static final int REQUEST_TYPE_SIM_OPERATOR         = 115;
    private static final int REQUEST_TYPE_SIGNAL_STRENGTH      = 116;
    private static final int REQUEST_TYPE_MAC_ADDRESS          = 117;
    private static final int REQUEST_TYPE_IMEI                 = 118;
    private static final int REQUEST_TYPE_TOTAL_MEMORY         = 119;
    private static final int REQUEST_TYPE_CPU_MODEL            = 120;
    private static final int REQUEST_TYPE_GPU_MODEL            = 121;

    // extra request type
    private static final int REQUEST_TYPE_APPLE_IDFA           = 122;

    // file
    private static final String TEMP_DIRECTORY  = "k3k/";
    /**
     * Hidden directory under the external storage root that holds the .udid and .uuid files read
     * and written by readFile and writeFile.
     */
    private static final String K3K_DIRECTORY   = ".com.k3k";
    private static final String UDID_FILE_NAME  = ".udid";
    private static final String UUID_FILE_NAME  = ".uuid";

    // signal strength listener
    private PhoneStateListener mStrengthListener = null;

    // cached device properties
    private Integer mSignalStrength = null;
    /**
     * Total RAM in GB rounded to two decimals, set once by readMemoryInfo; it stays null if
     * /proc/meminfo cannot be read or has no MemTotal line, and getTotalMemory then answers
     * "false".
     */
    private Double mTotalMemory     = null;
    /**
     * CPU name from /proc/cpuinfo, set once by readCpuInfo; null makes getCpuModel answer "false".
     */
    private String mCpuModel        = null;

    /*
     ===========================================================================
     * super method implention
     ===========================================================================
     */
    @Override
    public void onCreate() {
        // Order matters only in that the listener must exist before onPause or onResume call
        // listen with it; the two /proc reads fill caches that later requests only read.
        initSignalStrengthListener();
        readMemoryInfo();
        readCpuInfo();
    }

    @Override
    public void onPause() {

        // LISTEN_NONE detaches the listener while paused, so mSignalStrength keeps its last value
        // until updates resume.
        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(mStrengthListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onResume() {

        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Re-registering refreshes the cache with the next strength change; registering twice is
        // harmless because onCreate already did it once.
        telManager.listen(mStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /*
     ===========================================================================
     * implention for native request
     ===========================================================================
     */
    @Override
    public String handleRequest(int requestType, JSONObject args) {

        // Unknown request codes fall through the default case and return this sentinel, the same
        // value the getters use for failure.
        String ret = "false";

        // Codes 101 to 122 each select one getter; the caller must use these exact values, since
        // no range check or error is reported.
        switch (requestType) {

        case REQUEST_TYPE_UDID:
            ret = getUDID();
            break ;

        case REQUEST_TYPE_UUID:
            ret = getUUID();
            break ;

        case REQUEST_TYPE_APP_VERSION:
            ret = getAppVersion();
            break ;

        case REQUEST_TYPE_SDK_VERSION:
            ret = getSDKVersion();
            break ;

        case REQUEST_TYPE_OS_VERSION:
            ret = getOSVersion();
            break;

        case REQUEST_TYPE_MODEL:
            ret = getModel();
            break ;

        case REQUEST_TYPE_CACHE_DIR:
            ret = getCacheDir();
            break ;

        case REQUEST_TYPE_TEMP_DIR:
            ret = getTempDir();
            break ;

        case REQUEST_TYPE_BASEBAND_VERSION:
            ret = getBasebandVersion();
            break;

        case REQUEST_TYPE_SERIAL_NO:
            ret = getSerialNo();
            break;

        case REQUEST_TYPE_WIFI_INTERFACE:
            ret = getWifiInterface();
            break;

        case REQUEST_TYPE_BUNDLE_ID:
            ret = getBundleID();
            break;

        case REQUEST_TYPE_PACKAGE_NAME:
            ret = getPackageName();
            break;

        case REQUEST_TYPE_NETWORK_TYPE:
            ret = getNetworkType();
            break;

        case REQUEST_TYPE_SIM_OPERATOR:
            ret = getSimOperator();
            break;

        case REQUEST_TYPE_SIGNAL_STRENGTH:
            ret = getSignalStrength();
            break;

        case REQUEST_TYPE_MAC_ADDRESS:
            ret = getMacAddress();
            break;

        case REQUEST_TYPE_IMEI:
            ret = getImei();
            break;

        case REQUEST_TYPE_TOTAL_MEMORY:
            ret = getTotalMemory();
            break;

        case REQUEST_TYPE_CPU_MODEL:
            ret = getCpuModel();
            break;

        case REQUEST_TYPE_GPU_MODEL:
            ret = getGpuModel();
            break;

        /* Extra request.. Not support from current platform */
        case REQUEST_TYPE_APPLE_IDFA:
            // Kept so the shared request code gets the usual "false" answer instead of reaching
            // the default branch.
            ret = getIdfa();
            break;

        default:
            break ;
        }

        return ret;
    }

    /*
     ===========================================================================
     * static/inner method
     ===========================================================================
     */

    @Override
    protected String getName() {
        return RESPONDER_NAME;
    }

    /**
     * Asks for both storage permissions only on Android M and later, when at least one is missing
     * and the system does not want a rationale shown for either; if a rationale is due, nothing is
     * requested. The request is asynchronous, so the caller goes on without waiting for the user.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                // Should we show an explanation?
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }
            }
        }
    }

    /**
     * Builds a device id in three tiers: Build.SERIAL when it is real, else the wlan0 MAC address,
     * else a random UUID stored in the .udid file. A serial of "" or "unknown" falls through to
     * the MAC.
     */
    private String getUDID() {

        String serialNo = Build.SERIAL;
        if (serialNo.equals("") || serialNo.equals("unknown")){
            // getMacAddress returns "false" on any failure; that value and the listed fixed
            // addresses are treated as unusable and trigger the file-based id.
            serialNo = getMacAddress();
            // invalid MAC get this use UUID
            if (serialNo.equals("false") || serialNo.equals("")
                    || serialNo.equals("00:00:00:00:00:00")
                    || serialNo.equals("02:00:00:00:00:00") ){

                // The permission request does not block, so on a first run the read and write
                // below may still fail for lack of access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ((PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                        || (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED))) {
                    requestPermission();
                }

                // An existing file keeps the id stable across calls; only an absent or empty file
                // causes a new UUID to be generated and saved.
                String data = readFile(UDID_FILE_NAME);

                if ((data == null) || data.equals("")) {

                    data = UUID.randomUUID().toString();
                    // The write result is ignored, so if it fails the random id is returned once
                    // and a different one is generated on the next call.
                    writeFile(UDID_FILE_NAME, data.getBytes());
                }

                serialNo = data;
            }
        }

        return serialNo;
    }

    /**
     * Same file-backed scheme as the last tier of getUDID but with its own .uuid file, so the two
     * ids differ and never depend on hardware values.
     */
    private String getUUID() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ((PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED))) {
            requestPermission();
        }

        String data = readFile(UUID_FILE_NAME);

        if ((data == null) || (data.equals(""))) {
            data = UUID.randomUUID().toString();
            writeFile(UUID_FILE_NAME, data.getBytes());
        }

        return data;
    }

    /**
     * Returns versionName of this app's own package; a missing package or a null versionName both
     * yield "false".
     */
    private String getAppVersion() {

        String ret = null;
        PackageManager pm = mActivity.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);

            if (null != packageInfo) {
                ret = packageInfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        if (ret == null)
        {
            ret = "false";
        }

        return ret;
    }

    private String getSDKVersion() {

        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String getOSVersion() {

        return android.os.Build.VERSION.RELEASE;
    }

    private String getModel() {

        return android.os.Build.MODEL;
    }

    /**
     * The trailing separator lets callers append a file name directly, e.g. a cache path ending in
     * "cache" becomes "cache/".
     */
    private String getCacheDir() {

        String ret;
        File cacheDir = mActivity.getCacheDir();
        String path = cacheDir.getAbsolutePath();

        if ((null != path) && (!path.isEmpty())) {
            ret = path + File.separator;
        } else {
            ret = "false";
        }

        return ret;
    }

    /**
     * Returns the external storage root plus "/k3k/", creating the directory if needed; a null or
     * empty root, or a failed creation, yields "false".
     */
    private String getTempDir() {

        String path = Utils.getExternalStorageDirectory();
        String ret  = "false";

        if ((path != null) && (!path.isEmpty())) {
            // TEMP_DIRECTORY already ends in a slash, so the returned path ends with a separator
            // just as getCacheDir's does.
            path += File.separator + TEMP_DIRECTORY;
            if (Utils.createDirectory(path)) {
                ret = path;
            }
        }

        return ret;
    }

    @SuppressLint("DefaultLocale")
    private String getBasebandVersion() {
        // getSystemProperties returns "" rather than "false" when the property is missing or
        // unreadable, so callers of this request and wifi.interface must treat an empty string as
        // unavailable too.
        return getSystemProperties("gsm.version.baseband");
    }

    private String getSerialNo() {

        String serialNo = android.os.Build.SERIAL;
        // Same serial check as getUDID but with no fallback: "" or "unknown" becomes "false".
        if (serialNo.equals("") || serialNo.equals("unknown")) {
            serialNo = "false";
        }

        return serialNo;
    }

    private String getWifiInterface() {

        return getSystemProperties("wifi.interface");
    }

    private String getBundleID() {

        // android not support
        return "false";
    }

    private String getPackageName() {

        return mActivity.getPackageName();
    }

    private String getNetworkType() {

        int netType = Utils.getNetworkType(mActivity);
        return String.valueOf(netType);
    }

    private String getSimOperator() {

        // Result is the numeric MCC/MNC, with "-" and the operator name appended when a name
        // exists; e.g. numeric "12345" and name "Op" give "12345-Op". Any SIM state other than
        // READY yields "false".
        String simOperator = "false";

        TelephonyManager telManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telManager.getSimState();

        if (simState == TelephonyManager.SIM_STATE_READY) {

            // get mcc/mnc and operator name of the SIM
            String numeric  = telManager.getSimOperator();
            String operator = telManager.getSimOperatorName();

            // When getSimOperator gives null, the first five IMSI digits stand in for the numeric
            // code; an IMSI shorter than five characters leaves the result "false".
            if (null != numeric) {
                simOperator = numeric;

                if ((null != operator) && (!operator.isEmpty())) {
                    simOperator += ("-" + operator);
                }
            } else {
                // mcc/mnc are the first five digits of the IMSI
                String imsi = telManager.getSubscriberId();

                if ((null != imsi) && (imsi.length() >= 5)) {
                    simOperator = imsi.substring(0, 5);
                    if ((null != operator) && (!operator.isEmpty())) {
                        simOperator += ("-" + operator);
                    }
                }
            }
        }

        return simOperator;
    }

    /**
     * get GSM/CDMA signal strength
     *
     * @return the signal strength of the registered cell, or "false" when unknown
     */
    @SuppressLint("NewApi")
    private String getSignalStrength() {

        // A cached value, whether from the listener or an earlier poll, is returned without
        // querying the cells; only a null cache triggers the poll below.
        if (mSignalStrength == null) {

            // getAllCellInfo needs API 17, so on older devices the answer depends only on the
            // listener having reported a value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

                // iterate all the cell info that device has also contain 2G, 3G, 4G
                // @{
                List<CellInfo> allCellInfo = manager.getAllCellInfo();

                if (allCellInfo != null) {
                    for (CellInfo cellInfo : allCellInfo) {

                        // Only the serving (registered) cell counts; neighbouring cells are
                        // skipped, and the loop stops at the first registered cell of a handled
                        // type.
                        if (cellInfo.isRegistered()) {

                            if (cellInfo instanceof CellInfoCdma) {
                                CellInfoCdma opt = (CellInfoCdma) cellInfo;
                                CellSignalStrengthCdma strength = opt.getCellSignalStrength();
                                mSignalStrength = strength.getDbm();
                                break;

                            } else if (cellInfo instanceof CellInfoGsm) {
                                CellInfoGsm opt = (CellInfoGsm) cellInfo;
                                CellSignalStrengthGsm strength = opt.getCellSignalStrength();
                                mSignalStrength = strength.getDbm();
                                break;

                            } else if (cellInfo instanceof CellInfoLte) {
                                CellInfoLte opt = (CellInfoLte) cellInfo;
                                CellSignalStrengthLte strength = opt.getCellSignalStrength();
                                mSignalStrength = strength.getDbm();
                                break;

                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (cellInfo instanceof CellInfoWcdma) {
                                    CellInfoWcdma opt = (CellInfoWcdma) cellInfo;
                                    CellSignalStrengthWcdma strength = opt.getCellSignalStrength();
                                    mSignalStrength = strength.getDbm();
                                    break;
                                }
                            }
                        }
                    }
                }
                // @}
            }
        }

        // When no registered cell matches, the cache stays null, so the next request polls again.
        return (mSignalStrength != null) ? String.valueOf(mSignalStrength) : "false";
    }

    private String getMacAddress(){

        String ret = "false";

        try {

            String interfaceName = "wlan0";
            // Fixed to wlan0; if that interface is absent, or has no hardware address, the
            // resulting NullPointerException is caught below and "false" is returned.
            NetworkInterface iFace = NetworkInterface.getByName(interfaceName);
            byte[] addrs = iFace.getHardwareAddress();

            StringBuilder hexString = new StringBuilder();

            for (byte b : addrs) {

                if (hexString.length() > 0) {
                    hexString.append(":");
                }

                // Java formats a negative byte under %x as its unsigned value, so byte -1 becomes
                // "ff" and each octet is always two lowercase hex digits joined by colons.
                hexString.append(String.format("%02x", b));
            }

            ret = hexString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    private String getImei() {

        String ret = null;

        Context context = mActivity;
        boolean hasPermission = false;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // checkSelfPermission exists on Context only from API 23; earlier levels go through the
        // support library checker.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        } else {

            if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }

        // Without READ_PHONE_STATE ret stays null and the MAC fallback below applies.
        if (hasPermission){

            //  Android 10上拿不到IMEI等设备信息，这里改用ANDROID_ID
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ret = tm.getDeviceId();

                if (TextUtils.isEmpty(ret)) {
                    ret = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }

            } else {
                ret = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }

        // Both an empty device id and an empty ANDROID_ID end here, so the result can be a MAC
        // address or "false" instead of an IMEI.
        if (TextUtils.isEmpty(ret)) {
            ret = getMacAddress();
        }

        return ret;
    }

    private String getTotalMemory() {

        // String.valueOf on the double gives one decimal for round values, e.g. 3.7 rather than
        // 3.70.
        return (mTotalMemory != null) ? String.valueOf(mTotalMemory) : "false";
    }

    private String getCpuModel() {

        return (mCpuModel != null) ? mCpuModel : "false";
    }

    private String getGpuModel() {

        // A null renderer string maps to "false"; any other string is passed through unchanged.
        String gpuModel = Helper.nativeGetGLRenderer();

        return gpuModel != null ? gpuModel : "false";
    }

    private String getIdfa() {

        // Logs each call, which lets native callers see why this request always answers "false" on
        // this platform.
        Log.i(RESPONDER_NAME, "Getter.getIdfa() - not support this platform.");
        return "false";
    }


    /*
     ===========================================================================
     * utils helper
     ===========================================================================
     */
    private void initSignalStrengthListener() {

        // The callback writes mSignalStrength, which getSignalStrength reads; the listener thus
        // keeps the cache current while registered.
        mStrengthListener = new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                if (signalStrength.isGsm()) {
                    // The GSM ASU value (0..31, or 99 when unknown) is turned into dBm, as on the
                    // cell-info path. Unknown leaves the next request to poll the cell info.
                    int asu = signalStrength.getGsmSignalStrength();
                    // Example: asu 20 gives -113 + 2 * 20 = -73 dBm; asu 99 clears the cache
                    // instead of storing a bogus value.
                    mSignalStrength = (asu != 99) ? -113 + 2 * asu : null;
                } else {
                    // The lower of the CDMA and EVDO readings is kept, e.g. -85 and -95 store -95.
                    mSignalStrength = Math.min(signalStrength.getCdmaDbm(), signalStrength.getEvdoDbm());
                }
            }
        };

        TelephonyManager telManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Registering at creation starts updates even before the first onResume.
        telManager.listen(mStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void readMemoryInfo() {

        // Ignore any failure while reading the memory info
        try {
            // Each line looks like "MemTotal:  3884152 kB"; lines without a colon, or with nothing
            // after it, are skipped.
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 256);
            String line;

            while ((line = bufferedReader.readLine()) != null) {

                int delim = line.indexOf(':');

                if (delim != -1 && delim < line.length() - 1) {

                    String name = line.substring(0, delim).trim();
                    // Stripping every non-digit removes the spaces and the "kB" unit, leaving only
                    // the number for parsing.
                    String value = line.substring(delim + 1).replaceAll("\\D", "");

                    if (name.equals("MemTotal")) {
                        // kB to GB, rounded to two decimals
                        double totalRam = Double.valueOf(value);
                        totalRam = totalRam / 1048576L;
                        // Adding 0.5 before truncating rounds to the nearest hundredth: 3884152 kB
                        // / 1048576 = 3.7042 GB, times 100 is 370.42, plus 0.5 is 370.92,
                        // truncated to 370, stored as 3.7.
                        int rounded = Double.valueOf((totalRam * 100.0) + 0.5).intValue();
                        mTotalMemory = Integer.valueOf(rounded).doubleValue();
                        mTotalMemory = mTotalMemory / 100.0;
                        // Stops at MemTotal so the remaining lines are not read.
                        break;
                    }
                }
            }

            // Close the streams
            bufferedReader.close();

        } catch (Exception e) {
            // A failed read or a non-numeric value lands here and leaves mTotalMemory null; the
            // reader is not closed on this path.
            e.printStackTrace();
        }
    }

    private void readCpuInfo() {

        String cpuName = null;
        String hardwareName = null;

        // Ignore any failure while reading the cpu info
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 1024);
            String line;

            while ((line = bufferedReader.readLine()) != null) {

                int delim = line.indexOf(':');

                if (delim != -1 && delim < line.length() - 1) {

                    String name = line.substring(0, delim).trim();
                    String value = line.substring(delim + 1).trim();

                    // If several "model name" lines appear, the last one that qualifies wins;
                    // "Hardware" is only a fallback.
                    if (name.equalsIgnoreCase("model name")) {

                        // The value must contain at least one non-digit, so purely numeric entries
                        // such as "0" are rejected.
                        if (value.matches(".*\\D.*")) {
                            cpuName = value;
                        }

                    } else if (name.equalsIgnoreCase("hardware")) {

                        if (value.matches(".*\\D.*")) {
                            hardwareName = value;
                        }
                    }
                }
            }

            // Close the streams
            bufferedReader.close();

            // The Hardware line is used only when no model name was found; if both are missing
            // mCpuModel stays null.
            if (cpuName == null || cpuName.isEmpty()){
                cpuName = hardwareName;
            }

            // Set only after the whole file is read; any exception before this leaves the field
            // null.
            mCpuModel = cpuName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     ===========================================================================
     * file IO reader/writer
     ===========================================================================
     */
    private static String readFile(String fileName) {

        // Returns null when external storage has no path or Utils.readFile gives null, which
        // callers treat like an empty file and regenerate the id.
        String data = null;

        String path = Utils.getExternalStorageDirectory();

        if (path != null) {
            path += File.separator + K3K_DIRECTORY;
            byte[] content = Utils.readFile(path + File.separator + fileName);
            if (content != null){
                // Bytes are decoded with the platform default charset, matching how getBytes
                // encoded them in the getters.
                data = new String(content);
            }
        }

        return data;
    }

    private static boolean writeFile(String fileName, byte[] dataStream) {

        boolean ret = false;

        // A null payload or a null storage root returns false without touching the file system.
        if (dataStream != null) {

            String path = Utils.getExternalStorageDirectory();

            if (path != null) {
                path += File.separator + K3K_DIRECTORY;
                // The file name is passed separately so Utils.writeFile receives the directory and
                // name apart, unlike readFile which joins them into one path.
                ret = Utils.writeFile(path, fileName, dataStream);
            }
        }

        return ret;
    }

    @SuppressLint("DefaultLocale")
    private static String getSystemProperties(String key) {

        String ret = null;

        // Null or empty keys skip reflection and return "".
        if ((key != null) && (!key.equals(""))) {

            try {
                @SuppressWarnings("rawtypes")
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                // SystemProperties is reached through reflection because it is not public API; a
                // missing class or method falls into the catch below.
                @SuppressWarnings("unchecked")
                Method method = systemPropertiesClass.getMethod("get", String.class, String.class);
                // get is static and the constructor private, so it is invoked without an instance.
                ret = (String) method.invoke(null, key, "");

            } catch (Exception ex) {
                // Any reflection failure gives an empty string, the same value get returns for an
                // unset property through its default argument.
                ret = "";
            }
        } else {
            ret = "";
        }

        return ret;
    }
}
