/*
 * Drives the Amap responder through start (101), stop (102) and the location permission flow on a
 * Robolectric activity. The start helper builds a request with GPS on, and gps waits until the
 * SDK's own thread has registered a GPS listener. fix pushes a simulated GPS location and polls
 * until one response reaches the game, and assertFix then checks it field by field. The permission
 * tests answer request code 3000 as Android would after its dialog: granting shows the start
 * replayed, and denying shows a settings dialog or a toast.
 */
package com.k3k.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.k3k.qp.zhuoji.mi.AppHarness;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class AmapTest extends AppHarness {

    /**
     * mode and interval are spliced in unquoted; in every call gps is true and cache and address
     * are false.
     */
    private static String start(int mode, long interval) {
        return request("{\"name\":\"Amap\",\"requestType\":101,\"mode\":" + mode
                + ",\"gps\":true,\"cache\":false,\"address\":false,\"interval\":" + interval + "}");
    }

    private ShadowLocationManager gps() throws Exception {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The SDK registers with the LocationManager from its own thread.
        for (int i = 0; i < 200 && lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        return lm;
    }

    private static JSONObject fix(ShadowLocationManager lm, double latitude, double longitude) throws Exception {
        // Moves the main looper clock on by one second before each fix, which is longer than
        // either interval these tests request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        // Both wall-clock time and elapsed realtime are set, so the fix is current on both clocks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(location);
        // The fix comes back from another thread, so this polls for about ten seconds and demands
        // exactly one response.
        for (int i = 0; i < 200; i++) {
            List<JSONObject> all = responses();
            if (!all.isEmpty()) {
                assertEquals(all.toString(), 1, all.size());
                return all.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no fix reached the game");
    }

    private static void assertFix(JSONObject response, double latitude, double longitude) throws Exception {
        assertEquals("Amap", response.getString("name"));
        assertEquals(103, response.getInt("requestType"));
        assertEquals("0", response.getString("errorCode"));
        assertEquals(latitude, response.getDouble("latitude"), 1e-6);
        assertEquals(longitude, response.getDouble("longitude"), 1e-6);
        // The response must hold exactly 21 keys, name, requestType and errorCode among them, so
        // adding or dropping a field on the Java side breaks this count.
        assertEquals(21, response.length());
    }

    @Test
    public void locationUpdatesReachTheGameUntilStopped() throws Exception {
        // A stop before any start answers "false", since there is no client to stop.
        assertEquals("false", request("{\"name\":\"Amap\",\"requestType\":102}"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Mode 1 with a 200 ms interval.
        assertEquals("true", start(1, 200));
        ShadowLocationManager lm = gps();
        assertFix(fix(lm, 48.8566, 2.3522), 48.8566, 2.3522);
        assertFix(fix(lm, 48.8570, 2.3530), 48.8570, 2.3530);
        // A stop after a start answers "true".
        assertEquals("true", request("{\"name\":\"Amap\",\"requestType\":102}"));
    }

    @Test
    public void badParamsAnswerFalse() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Modes 3 and -1 are refused, as is a start that lacks cache, address and interval, and
        // type 103 sent as a request.
        assertEquals("false", start(3, 1000));
        assertEquals("false", start(-1, 1000));
        assertEquals("false", request("{\"name\":\"Amap\",\"requestType\":101,\"mode\":1,\"gps\":true}"));
        assertEquals("false", request("{\"name\":\"Amap\",\"requestType\":103}"));
        // None of the refused requests sent anything to the game.
        assertTrue(responses().isEmpty());
    }

    @Test
    public void startWaitsForPermissionAndReplaysOnGrant() throws Exception {
        // Without the permission, start answers "false" and asks for coarse location under request
        // code 3000.
        assertEquals("false", start(1, 1000));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3000, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every entry reads as
        // granted.
        int[] granted = new int[asked.requestedPermissions.length];
        // Delivering the result replays the pending start, so a GPS listener appears and a fix
        // arrives without a second request.
        activity.onRequestPermissionsResult(3000, asked.requestedPermissions, granted);
        assertFix(fix(gps(), 48.8566, 2.3522), 48.8566, 2.3522);
    }

    @Test
    public void refusedLocationOffersTheSettingsOrAToast() {
        start(1, 1000);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With no rationale to show, a denial brings up an alert dialog that offers the settings.
        activity.onRequestPermissionsResult(3000, asked, denied);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // Once the package manager says a rationale should be shown, the same denial gives a toast
        // that asks for the location permission instead.
        activity.onRequestPermissionsResult(3000, asked, denied);
        assertEquals("请打开定位权限", ShadowToast.getTextOfLatestToast());
    }
}
