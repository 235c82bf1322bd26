/*
 * Opens an Android share chooser for either text or an image file, driven by a JSON request.
 * shareFromJson reads the request and hands off to one of two private builders; each can narrow
 * the share to one package when pkgName is non-empty, and does nothing when the Context is null.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

  private static ShareHelper instance;

  public static ShareHelper getInstance() {
    if (instance == null) {
      instance = new ShareHelper();
    }
    return instance;
  }

  private void shareImage(String imgPath, Context context, String pkgName) {
    Uri shareImageFileUri = Uri.fromFile(new File(imgPath));
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_STREAM, shareImageFileUri);
    Intent chooser = Intent.createChooser(intent, "Share To");
    if ((pkgName != null) && !pkgName.isEmpty()) {
      intent.setPackage(pkgName);
    }

    if (context != null) {
      context.startActivity(chooser);
    }
  }

  private void shareText(String shareURL, String title, Context context, String pkgName) {
    Log.e("Share Native", shareURL);
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareURL);

    // EXTRA_TITLE is added only when the request carried a title.
    if (title != null) {
      intent.putExtra(Intent.EXTRA_TITLE, title);
    }

    if ((pkgName != null) && !pkgName.isEmpty()) {
      intent.setPackage(pkgName);
    }

    Intent chooser = Intent.createChooser(intent, "Share To");

    if (context != null) {
      context.startActivity(chooser);
    }
  }

  /**
   * shareType 0 shares shareUrl as text with an optional title; any other value shares the file at
   * imgPath. Both shareUrl and imgPath must be present for either type, since getString throws on
   * a missing key and the JSONException is only printed, so nothing is shared.
   */
  public void shareFromJson(String json, Context context) {
    try {
      JSONObject jsonObject = new JSONObject(json);
      int shareType = jsonObject.getInt("shareType");
      String shareUrl = jsonObject.getString("shareUrl");
      String imgPath = jsonObject.getString("imgPath");
      String pkgName = null;
      if (jsonObject.has("pkgName")) {
        pkgName = jsonObject.getString("pkgName");
      }


      if (shareType == 0) {
        String title = null;
        if (jsonObject.has("title")) {
          title = jsonObject.getString("title");
        }
        shareText(shareUrl, title, context, pkgName);
      } else {
        shareImage(imgPath, context, pkgName);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
