package com.k3k.device.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.k3k.lib.base.Utils;
import com.k3k.qp.zhuoji.mi.AppHarness;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.SignalStrengthBuilder;

public class GetterTest extends AppHarness {

    private static String get(int requestType) {
        return request("{\"name\":\"Getter\",\"requestType\":" + requestType + "}");
    }

    private static String external() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Test
    public void identifiersFallBackToPersistedUuids() {
        ShadowBuild.setSerial("unknown");
        String mac = get(117);
        String udid = get(101);
        if (mac.equals("false")) {
            assertEquals(new String(Utils.readFile(external() + "/.com.k3k/.udid")), udid);
        }
        assertEquals(udid, get(101));
        String uuid = get(102);
        assertEquals(new String(Utils.readFile(external() + "/.com.k3k/.uuid")), uuid);
        assertEquals(uuid, get(102));
        assertNotEquals(udid, uuid);
        assertEquals("false", get(110));
    }

    @Test
    public void imeiIsTheAndroidIdWithPhoneStatePermission() {
        String mac = get(117);
        assertEquals(mac, get(118));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals(mac, get(118));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("a1b2c3d4", get(118));
    }

    @Test
    public void appAndSystemInfo() {
        assertEquals("1.0.0", get(103));
        assertEquals("35", get(104));
        assertEquals(Build.VERSION.RELEASE, get(105));
        assertEquals(Build.MODEL, get(106));
        assertEquals("false", get(112));
        assertEquals("com.k3k.qp.zhuoji.mi", get(113));
        assertEquals("false", get(122));
        assertEquals("false", get(999));
    }

    @Test
    public void basebandAndWifiInterfaceAreSystemProperties() {
        assertEquals("", get(109));
        ShadowSystemProperties.override("gsm.version.baseband", "M8996-1.0");
        ShadowSystemProperties.override("wifi.interface", "wlan0");
        assertEquals("M8996-1.0", get(109));
        assertEquals("wlan0", get(111));
    }

    @Test
    public void directories() {
        assertEquals(activity.getCacheDir().getAbsolutePath() + File.separator, get(107));
        String temp = get(108);
        assertEquals(external() + "/k3k/", temp);
        assertTrue(new File(temp).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("false", get(108));
    }

    @Test
    public void networkTypeComesFromTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(String.valueOf(ConnectivityManager.TYPE_WIFI), get(114));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-1", get(114));
    }

    @Test
    public void simOperatorNeedsAReadySim() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("310260");
        shadowOf(tm).setSimOperatorName("Carrier");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("false", get(115));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("310260-Carrier", get(115));
        shadowOf(tm).setSimOperatorName("");
        assertEquals("310260", get(115));
    }

    @Test
    public void signalStrengthOfTheRegisteredCell() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Collections.<CellInfo>emptyList());
        assertEquals("false", get(116));
        CellInfo unregistered = CellInfoGsmBuilder.newBuilder().setRegistered(false).build();
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build();
        shadowOf(tm).setAllCellInfo(Arrays.asList(unregistered, lte));
        assertEquals("-95", get(116));
    }

    private static SignalStrength gsm(int rssi) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
    }

    @Test
    public void signalStrengthListenedOnlyWhileResumed() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength strong = gsm(-73);
        SignalStrength weak = gsm(-101);
        shadowOf(tm).setSignalStrength(strong);
        assertEquals("-73", get(116));
        controller.pause();
        shadowOf(tm).setSignalStrength(weak);
        assertEquals("-73", get(116));
        controller.resume();
        shadowOf(tm).setSignalStrength(weak);
        assertEquals("-101", get(116));
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        assertEquals("false", get(116));
    }

    @Test
    public void hardware() {
        assertTrue(get(119), get(119).matches("\\d+\\.\\d{1,2}"));
        assertFalse(get(120).isEmpty());
        assertEquals("false", get(121));
    }
}
