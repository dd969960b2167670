/*
 * Lets a caller pick an image from the gallery or take a photo, optionally crop it, and reports
 * the resulting file path back through the Responder's sendResponse. handleRequest records the
 * request type and routes to startPick or startCapture. These store the crop size, check runtime
 * permissions and launch an activity. onActivityResult then handles the pick, capture and crop
 * results, chaining into startImageZoom when both crop sizes are positive. All three flows share
 * one temp file in the directory from getWritableDir, and each activity result is answered through
 * sendImageResponse with code "0", "1" or "2".
 */
package com.k3k.device.extend;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.k3k.lib.base.Utils;
import com.k3k.lib.responder.Responder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker extends Responder {
    private static final String RESPONDER_NAME = "ImagePicker";
    /**
     * Request codes passed to startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult dispatch on them, so each must stay distinct.
     */
    private static final int REQUEST_CODE_PICK = 1010;
    private static final int REQUEST_CODE_CAPTURE = 1011;
    private static final int REQUEST_CODE_CROP = 1012;
    /**
     * Request types received by handleRequest; the current one is echoed back in every response
     * through mRequestType.
     */
    private static final int REQUEST_TYPE_PICK = 101;
    private static final int REQUEST_TYPE_CAPTURE = 102;

    private static final String KEY_PATH = "path";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    /**
     * Codes sent as the response's errorCode: success, canceled by the user, or failed.
     */
    private static final String ERR_SUCCEED = "0";
    private static final String ERR_CANCELED = "1";
    private static final String ERR_FAILED = "2";

    /**
     * One shared file name: the camera writes to it, the crop reads and overwrites it, and a
     * re-encoded pick is written to it, so each flow's result replaces the previous one.
     */
    private static final String TEMP_FILE_NAME = "K3K_PickerTemp.jpg";

    /**
     * Type of the latest request, kept so the asynchronous response can be tagged with it; a new
     * request overwrites it.
     */
    private int mRequestType;
    /**
     * Crop output size taken from the request args; cropping runs only when both are positive, and
     * both are 0 when either key is missing.
     */
    private int mCropWidth;
    private int mCropHeight;

    @Override
    protected String getName() {
        return RESPONDER_NAME;
    }

    /**
     * Only the first grant result is examined, which is CAMERA for capture and
     * READ_EXTERNAL_STORAGE for pick, matching the first entry each request asks for. A grant
     * launches nothing here, so the camera or picker starts only on the next handleRequest.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAPTURE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After a denial, a false rationale flag means the system will no longer show the
                // prompt, so the dialog sends the user to this app's settings page instead;
                // otherwise a short toast is enough.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
                    final String packageName = mActivity.getPackageName();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle("权限管理")
                            .setMessage("请前往设置中心开启“相机”权限")
                            .setPositiveButton("去添加权限", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", packageName, null);
                                    intent.setData(uri);
                                    mActivity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
                                }
                            }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.d(RESPONDER_NAME,"残忍拒绝");
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    Toast t = Toast.makeText(mActivity, "请打开相机权限", Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        }else if(requestCode == REQUEST_CODE_PICK){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Same handling as the capture branch, but keyed on the storage permission that
                // startPick checks.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity,Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    final String packageName = mActivity.getPackageName();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle("权限管理")
                            .setMessage("请前往设置中心开启“存储”权限")
                            .setPositiveButton("去添加权限", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", packageName, null);
                                    intent.setData(uri);
                                    mActivity.startActivityForResult(intent, REQUEST_CODE_PICK);
                                }
                            }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.d(RESPONDER_NAME,"残忍拒绝");
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    Toast t = Toast.makeText(mActivity, "请打开访问存储的权限", Toast.LENGTH_SHORT);
                    t.show();
                }

            }
        }
    }

    /**
     * Each branch ends in exactly one sendImageResponse, except when it chains into
     * startImageZoom, whose result returns here under REQUEST_CODE_CROP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(RESPONDER_NAME, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
        if (requestCode == REQUEST_CODE_PICK) {

            if (resultCode == Activity.RESULT_CANCELED) {
                sendImageResponse(ERR_CANCELED, null);
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                // getImageAbsolutePath returns "" for unresolved URIs, so the empty check here is
                // what catches unsupported sources.
                String path = getImageAbsolutePath(uri);
                if (path == null || path.equals("")) {
                    sendImageResponse(ERR_FAILED, null);
                } else {
                    // The crop activity is given the original URI, not the resolved path; the path
                    // check above only confirms the image could be located.
                    if (mCropWidth > 0 && mCropHeight > 0) {
                        startImageZoom(uri);
                    } else {
                        // Without cropping, the bytes Utils.png2Bytes returns for the picked file
                        // are written to the temp file and that path is sent; if either step
                        // fails, the picked file's own path is sent instead.
                        String writableDir = getWritableDir();
                        byte[] buffer = Utils.png2Bytes(path, true, 60);
                        if (buffer != null && Utils.writeFile(writableDir, TEMP_FILE_NAME, buffer)) {
                            path = writableDir + File.separator + TEMP_FILE_NAME;
                        }
                        sendImageResponse(ERR_SUCCEED, path);
                    }
                }
            } else {
                sendImageResponse(ERR_FAILED, null);
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE) {

            if (resultCode == Activity.RESULT_CANCELED) {
                sendImageResponse(ERR_CANCELED, null);
            } else if (resultCode == Activity.RESULT_OK) {
                // startCapture pointed the camera's EXTRA_OUTPUT at this same path, so on
                // RESULT_OK the photo is already on disk and data is not read.
                String writableDir = getWritableDir();
                String path = writableDir + File.separator + TEMP_FILE_NAME;
                Log.d(RESPONDER_NAME, "writableDir : " + getWritableDir());
                if (mCropWidth > 0 && mCropHeight > 0) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 安卓7.0以上使用FileProvider类型的URI
                        File tempFile = new File(writableDir, TEMP_FILE_NAME);
                        uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", tempFile);
                    } else {
                        uri = Uri.parse("file://" + path);
                    }
                    startImageZoom(uri);
                } else {
                    sendImageResponse(ERR_SUCCEED, path);
                }
            } else {
                sendImageResponse(ERR_FAILED, null);
            }

        } else if (requestCode == REQUEST_CODE_CROP) {

            if (resultCode == Activity.RESULT_CANCELED) {
                sendImageResponse(ERR_CANCELED, null);
            } else if (resultCode == Activity.RESULT_OK) {
                // startImageZoom directed the crop output to the temp file, so the bitmap is
                // decoded back from it; an IOException or an undecodable file leaves bitmap null
                // and reports ERR_FAILED.
                Bitmap bitmap = null;
                try {
                    Uri resultUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File tempFile = new File(getWritableDir(), TEMP_FILE_NAME);
                        resultUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", tempFile);
                    } else {
                        resultUri = Uri.parse("file://" + getWritableDir() + File.separator + TEMP_FILE_NAME);
                    }
                    // try-with-resources closes the stream even when decodeStream returns null.
                    try (InputStream in = mActivity.getContentResolver().openInputStream(resultUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(RESPONDER_NAME, "Bitmap is null ? " + (bitmap==null));
                if(bitmap == null){
                    sendImageResponse(ERR_FAILED, null);
                }else {
                    String writableDir = getWritableDir();
                    String path = "";
                    // The decoded crop is re-encoded through Utils.png2Bytes and written back over
                    // the same temp file before its path is sent.
                    byte[] buffer = Utils.png2Bytes(bitmap, true, 60, false);
                    if (buffer != null && Utils.writeFile(writableDir, TEMP_FILE_NAME, buffer)) {
                        path = writableDir + File.separator + TEMP_FILE_NAME;
                    }
                    Log.d(RESPONDER_NAME, "Path : " + path);
                    sendImageResponse(ERR_SUCCEED, path);
                }
            } else {
                sendImageResponse(ERR_FAILED, null);
            }
        }
    }

    /**
     * Returns "true" when an activity was launched, and "false" for an unknown type or when a
     * permission request was issued instead; the image itself arrives later through
     * sendImageResponse.
     */
    @Override
    public String handleRequest(final int requestType, final JSONObject args) {
        String returnValue = "false";
        // Stored before dispatch because every later response, including cancels and failures, is
        // tagged with this value.
        mRequestType = requestType;
        switch (requestType) {
            case REQUEST_TYPE_PICK:
                returnValue = startPick(args);
                break;

            case REQUEST_TYPE_CAPTURE:
                returnValue = startCapture(args);
                break;

            default:
                break;
        }
        return returnValue;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String startPick(JSONObject args) {
        // A missing or non-integer key throws JSONException. For example, {"width":200} sets width
        // to 200, then the height lookup throws and the catch resets both to 0, so no crop runs.
        try {
            mCropWidth = args.getInt(KEY_WIDTH);
            mCropHeight = args.getInt(KEY_HEIGHT);
        } catch (JSONException e) {
            mCropWidth = 0;
            mCropHeight = 0;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(RESPONDER_NAME, "Photo Album Permission : " + ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE));
            // Only the read permission is checked, but write is requested alongside it; the user's
            // answer arrives in onRequestPermissionsResult under REQUEST_CODE_PICK.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PICK);
                return "false";
            }
        }
        Intent intentToPickPic = new Intent();
        intentToPickPic.setType("image/*");
        // ACTION_OPEN_DOCUMENT returns document URIs, which getImageAbsolutePath resolves through
        // DocumentsContract; older versions get plain content or file URIs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intentToPickPic.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }else {
            intentToPickPic.setAction(Intent.ACTION_GET_CONTENT);
        }
        mActivity.startActivityForResult(intentToPickPic, REQUEST_CODE_PICK);
        return "true";
    }

    private String startCapture(JSONObject args) {
        try {
            mCropWidth = args.getInt(KEY_WIDTH);
            mCropHeight = args.getInt(KEY_HEIGHT);
        } catch (JSONException e) {
            mCropWidth = 0;
            mCropHeight = 0;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(RESPONDER_NAME, "CAMERA Permission : " + ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA));
            // Only CAMERA is checked here; the storage permissions are just requested along with
            // it.
            if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAPTURE);
                return "false";
            }
        }

        // With EXTRA_OUTPUT set, the camera writes the full-size photo to the temp file rather
        // than returning it in the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        String writableDir = getWritableDir();
        File file = new File(writableDir, TEMP_FILE_NAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数2需要和清单文件里定义的一致
            imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName()+".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Log.d(RESPONDER_NAME, "startCapture uri : "+imageUri.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        return "true";
    }

    /**
     * A null path sends no keys; a non-null path, even "", sends a single "path" entry. Callers
     * ignore the returned flag.
     */
    private boolean sendImageResponse(final String errorCode, final String path) {
        boolean sendResponse;

        if (path != null) {
            String[] keys = new String[]{KEY_PATH};
            Object[] values = new Object[]{path};
            sendResponse = sendResponse(mRequestType, errorCode, keys, values);
        } else {
            sendResponse = sendResponse(mRequestType, errorCode, null, null);
        }

        return sendResponse;
    }

    /**
     * Falls back to the app's cache directory when Utils.getExternalStorageDirectory returns null;
     * every temp-file path in this class is built from this result.
     */
    private String getWritableDir() {
        String dir = Utils.getExternalStorageDirectory();
        if(dir == null){
            dir = mActivity.getCacheDir().getAbsolutePath();
        }
        return dir;
    }

    /**
     * Never returns null: a null URI and every unresolved case yield "". Document URIs are checked
     * first on KitKat and later, then plain content and file schemes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getImageAbsolutePath(Uri imageUri) {
        if (imageUri == null) {
            return "";
        }
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(mActivity, imageUri)) {
            if (isExternalStorageDocument(imageUri)) {
                String docId = DocumentsContract.getDocumentId(imageUri);
                // Document ids take the form volume:relative path. For example,
                // "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving the storage
                // root plus "/DCIM/a.jpg"; other volumes stay unresolved.
                String[] split = docId.split(":");
                if (split[0].equalsIgnoreCase("primary")) {
                    String sdcardDirectory = Utils.getExternalStorageDirectory();
                    if(sdcardDirectory != null){
                        path = sdcardDirectory + "/" + split[1];
                    }
                }
            } else if (isDownloadsDocument(imageUri)) {
                String id = DocumentsContract.getDocumentId(imageUri);
                // Newer providers give "raw:" and the file's path; other ids that are not numeric,
                // such as "msf:12", are not resolved.
                if (id.startsWith("raw:")) {
                    // Strips the 4-character "raw:" prefix, so "raw:/sdcard/Download/x.jpg"
                    // becomes "/sdcard/Download/x.jpg".
                    path = id.substring(4);
                } else if (TextUtils.isDigitsOnly(id)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    path = getDataColumn(contentUri, null, null);
                }
            } else if (isMediaDocument(imageUri)) {
                Log.d(RESPONDER_NAME, "getImageAbsolutePath isMediaDocument." );
                String docId = DocumentsContract.getDocumentId(imageUri);
                Log.d(RESPONDER_NAME, "getImageAbsolutePath isMediaDocument docID : " + docId);
                String[] split = docId.split(":");
                for(String s:split){
                    Log.d(RESPONDER_NAME, "getImageAbsolutePath isMediaDocument split s : " + s);
                }

                // For "image:42", MediaStore's external images table is queried with _id = "42";
                // other media types, such as video, leave path null and thus "".
                if (split[0].equals("image")) {
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};
                    path = getDataColumn(contentUri, selection, selectionArgs);
                }
            }
        } else if (imageUri.getScheme().equalsIgnoreCase("content")) {
            // For this authority, the last path segment is taken directly as the path instead of
            // querying a _data column.
            if (isGooglePhotosUri(imageUri)) {
                path = imageUri.getLastPathSegment();
            } else {
                path = getDataColumn(imageUri, null, null);
            }

        } else if (imageUri.getScheme().equalsIgnoreCase("file")) {
            path = imageUri.getPath();
        }
        if (path == null) {
            path = "";
        }
        return path;
    }

    /**
     * Reads the _data column of the first matching row. It returns null for a null URI, a null
     * cursor or an empty result, and the finally block closes the cursor even if
     * getColumnIndexOrThrow throws.
     */
    private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = mActivity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean startImageZoom(Uri uri) {
        if (uri == null) {
            return false;
        }
        Log.d(RESPONDER_NAME,"startImageZoom "+uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mCropWidth);
        intent.putExtra("outputY", mCropHeight);
        intent.putExtra("return-data", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read and write grants let the crop activity open a FileProvider input URI that
            // it could not access otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getWritableDir(), TEMP_FILE_NAME)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + getWritableDir() + File.separator + TEMP_FILE_NAME));
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
        return true;
    }

    /**
     * Exact authority matches used by getImageAbsolutePath to choose how a document or content URI
     * is turned into a path.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return uri.getAuthority().equals("com.android.externalstorage.documents");
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return uri.getAuthority().equals("com.android.providers.downloads.documents");
    }

    private static boolean isMediaDocument(Uri uri) {
        return uri.getAuthority().equals("com.android.providers.media.documents");
    }

    /**
     * Content URIs with this authority are resolved from their last path segment rather than from
     * a _data query.
     */
    private static boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().equals("com.google.android.apps.photos.content");
    }
}
