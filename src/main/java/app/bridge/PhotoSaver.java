/*
 * Decodes the image file at a given path and writes it as a JPEG into the device's public DCIM
 * gallery, then reports the outcome to JavaScript by calling SaveImageToPhotoRet through
 * NativeBridge with a JSON string like {"ret":"true","fileName":"..."}. Callers get the singleton,
 * call setActivity, then call requestSaveImage; on Android M and above without write permission
 * the path waits in pendingPath until onRequestPermissionsResult resumes it. saveImage picks a
 * MediaStore insert on Android Q and above and a direct file write below that. The remaining
 * lifecycle callbacks are forwarded to LifecycleDispatch.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoSaver implements ActivityLifecycle {
  /**
   * Holds the path between a permission request and its result; each request that needs permission
   * overwrites it.
   */
  private String pendingPath;
  private static PhotoSaver instance;
  /**
   * Supplies the content resolver, permission calls and broadcasts, so setActivity must run before
   * any save method.
   */
  private Activity activity;

  public static PhotoSaver getInstance() {
    if (instance == null) {
      instance = new PhotoSaver();
    }
    return instance;
  }

  @Override
  public void onStart() {
    LifecycleDispatch.dispatchStart(this);
  }

  @Override
  public void onResume() {
    LifecycleDispatch.dispatchResume(this);
  }

  @Override
  public void onPause() {
    LifecycleDispatch.dispatchPause(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    LifecycleDispatch.dispatchCreate(this, savedInstanceState);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.e("PermissionsResult", requestCode + "");
    // 370 matches the request code sent by requestSaveImage; results for other codes are ignored
    // here.
    if (requestCode == 370) {
      saveImage(pendingPath);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LifecycleDispatch.dispatchActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    LifecycleDispatch.dispatchNewIntent(this, intent);
  }

  @Override
  public void onDestroy() {
    LifecycleDispatch.dispatchDestroy(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    LifecycleDispatch.dispatchSaveInstanceState(this, outState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    LifecycleDispatch.dispatchRestoreInstanceState(this, savedInstanceState);
  }

  @Override
  public void onStop() {
    LifecycleDispatch.dispatchStop(this);
  }

  @Override
  public void onRestart() {
    LifecycleDispatch.dispatchRestart(this);
  }

  @Override
  public void onBackPressed() {
    LifecycleDispatch.dispatchBackPressed(this);
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public void saveToMediaStore(String path) {
    // The name comes from the current time in milliseconds, for example 1234 gives "1234.jpg".
    String fileName = System.currentTimeMillis() + ".jpg";
    String fileDirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    // Built only for the success report; the row itself is placed by RELATIVE_PATH below.
    String fileFullPath = fileDirName + File.separator + fileName;

    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, fileName);
    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
    // The returned uri is used both to write the bytes and to delete the row if writing fails.
    Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    try (OutputStream outStream = activity.getContentResolver().openOutputStream(uri)) {
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      // A failed decode gives a null bitmap and a failed encode returns false; both reach the
      // catch below.
      if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
        throw new IOException("Cannot save " + path);
      }
      outStream.flush();
      outStream.close();
      // %s turns the boolean into the text "true", so ret arrives in JavaScript as a string.
      String res = String.format("{\"ret\":\"%s\",\"fileName\":\"%s\"}", true, fileFullPath);
      NativeBridge.callJs("SaveImageToPhotoRet", res);
    } catch (IOException e) {
      e.printStackTrace();
      // A failed save leaves no empty row behind.
      activity.getContentResolver().delete(uri, null, null);
      String res = String.format("{\"ret\":\"%s\",\"fileName\":\"%s\"}", false, "");
      NativeBridge.callJs("SaveImageToPhotoRet", res);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    LifecycleDispatch.dispatchConfigurationChanged(this, newConfig);
  }

  @Override
  public void onLowMemory() {
    LifecycleDispatch.dispatchLowMemory(this);
  }

  public void saveToFile(String path) {
    boolean ret = false;
    String res = "";

    String fileName = System.currentTimeMillis() + ".jpg";
    String fileDirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    // Two calls in the same millisecond build the same name, which is why an existing file is
    // deleted first.
    String fileFullPath = fileDirName + "/" + fileName;
    File file = new File(fileFullPath);

    if (file.exists()) {
      file.delete();
    }
    try {
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      if (bitmap == null) {
        throw new FileNotFoundException("Cannot decode " + path);
      }
      // The stream is closed on every path; the image is registered, scanned and reported saved
      // only when compress returns true.
      try (FileOutputStream out = new FileOutputStream(file)) {
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
          throw new IOException("Cannot encode " + path);
        }
        out.flush();
      }
      // insertImage registers the written file with MediaStore, and the broadcast asks the media
      // scanner to index it by its file URI.
      MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
      activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
              "file://" + fileFullPath)));
      ret = true;
      res = String.format("{\"ret\":\"%s\",\"fileName\":\"%s\"}", ret, file.getAbsolutePath());
    } catch (FileNotFoundException e) {
      // ret is still false here, so the report carries "false" and an empty fileName.
      res = String.format("{\"ret\":\"%s\",\"fileName\":\"%s\"}", ret, "");
      e.printStackTrace();
    } catch (IOException e) {
      res = String.format("{\"ret\":\"%s\",\"fileName\":\"%s\"}", ret, "");
      e.printStackTrace();
    } finally {
      // Runs on every exit, so each call reports exactly once; if an unchecked exception escapes,
      // res is still the empty string.
      NativeBridge.callJs("SaveImageToPhotoRet", res);
    }
  }

  public void saveImage(String path) {
    // Q is API 29, where RELATIVE_PATH exists and scoped storage applies.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      saveToMediaStore(path);
    } else {
      saveToFile(path);
    }
  }

  public void requestSaveImage(String path) {
    // Below M (API 23) the permission is granted at install time, so the save runs at once.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
      pendingPath = path;
      String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
      // Must stay equal to the value checked in onRequestPermissionsResult or the pending save
      // never runs.
      int requestCode = 370;
      activity.requestPermissions(permissions, requestCode);
    } else {
      saveImage(path);
    }
  }
}
