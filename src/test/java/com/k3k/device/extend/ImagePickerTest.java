package com.k3k.device.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.k3k.qp.zhuoji.mi.AppHarness;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ImagePickerTest extends AppHarness {
    private static final String PICK = "{\"name\":\"ImagePicker\",\"requestType\":101}";
    private static final String PICK_CROPPED = "{\"name\":\"ImagePicker\",\"requestType\":101,\"width\":64,\"height\":48}";
    private static final String CAPTURE = "{\"name\":\"ImagePicker\",\"requestType\":102}";
    private static final String CAPTURE_CROPPED = "{\"name\":\"ImagePicker\",\"requestType\":102,\"width\":32,\"height\":32}";

    private static String tempPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/K3K_PickerTemp.jpg";
    }

    private static File writeImage(String path, int width, int height) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ShadowActivity.IntentForResult started() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private static void assertAnswered(int requestType, String errorCode, String path) throws Exception {
        JSONObject response = onlyResponse();
        assertEquals("ImagePicker", response.getString("name"));
        assertEquals(requestType, response.getInt("requestType"));
        assertEquals(errorCode, response.getString("errorCode"));
        assertEquals(path, response.optString("path", null));
    }

    @Test
    public void pickAnImageFromTheGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("true", request(PICK));
        ShadowActivity.IntentForResult picker = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        File picked = writeImage(app.getFilesDir() + "/DCIM/picked.png", 40, 30);
        answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertAnswered(101, "0", tempPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempPath(), options);
        assertEquals(40, options.outWidth);
    }

    @Test
    public void pickFromTheDownloadsProvider() throws Exception {
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = writeImage(app.getFilesDir() + "/Download/picked.png", 40, 30);
        request(PICK);
        answer(started(), Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(
                provider.providerInfo.authority, "raw:" + picked.getAbsolutePath())));
        assertAnswered(101, "0", tempPath());
        request(PICK);
        answer(started(), Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(
                provider.providerInfo.authority, "msf:12")));
        assertAnswered(101, "2", null);
    }

    @Test
    public void pickCancelledOrWithoutData() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        request(PICK);
        answer(started(), Activity.RESULT_CANCELED, null);
        assertAnswered(101, "1", null);
        request(PICK);
        answer(started(), Activity.RESULT_OK, null);
        assertAnswered(101, "2", null);
    }

    @Test
    public void pickCroppedGoesThroughTheCropActivity() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        request(PICK_CROPPED);
        File picked = writeImage(app.getFilesDir() + "/picked.png", 40, 30);
        answer(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = started();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(64, crop.intent.getIntExtra("outputX", 0));
        assertEquals(48, crop.intent.getIntExtra("outputY", 0));
        assertTrue(responses().isEmpty());

        writeImage(tempPath(), 64, 48);
        answer(crop, Activity.RESULT_OK, null);
        assertAnswered(101, "0", tempPath());
        assertEquals(64, BitmapFactory.decodeFile(tempPath()).getWidth());

        request(PICK_CROPPED);
        answer(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        answer(started(), Activity.RESULT_CANCELED, null);
        assertAnswered(101, "1", null);
    }

    @Test
    public void takeAPhotoWithTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("true", request(CAPTURE));
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.k3k.qp.zhuoji.mi.fileprovider", output.getAuthority());
        answer(camera, Activity.RESULT_OK, null);
        assertAnswered(102, "0", tempPath());

        request(CAPTURE);
        answer(started(), Activity.RESULT_CANCELED, null);
        assertAnswered(102, "1", null);
        request(CAPTURE);
        answer(started(), 5, null);
        assertAnswered(102, "2", null);
    }

    @Test
    public void takeACroppedPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        request(CAPTURE_CROPPED);
        writeImage(tempPath(), 100, 100);
        answer(started(), Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started();
        assertEquals("com.k3k.qp.zhuoji.mi.fileprovider", crop.intent.getData().getAuthority());
        writeImage(tempPath(), 32, 32);
        answer(crop, Activity.RESULT_OK, null);
        assertAnswered(102, "0", tempPath());

        request(CAPTURE_CROPPED);
        answer(started(), Activity.RESULT_OK, null);
        new File(tempPath()).delete();
        answer(started(), Activity.RESULT_OK, null);
        assertAnswered(102, "2", null);
    }

    @Test
    public void refusedPermissionOffersTheSettingsOrAToast() throws Exception {
        assertEquals("false", request(PICK));
        assertEquals(1010, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("false", request(CAPTURE));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1011, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        activity.onRequestPermissionsResult(1011, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.k3k.qp.zhuoji.mi", settings.getData().toString());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1010, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开访问存储的权限", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
