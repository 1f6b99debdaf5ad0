/*
 * Renders an achievement picture in the background and shares it. onHandleIntent reads six string
 * extras that SocialUtil fills when a Play Games achievement becomes unlocked. It has
 * GraphicsUtils build a bitmap from them, writes that bitmap to a PNG with saveBitmap, and passes
 * both the bitmap and the file path to SocialUtil.postAchiv. The bitmap goes to the VK upload, and
 * the path is used for the Twitter and Facebook photo posts, which delete the file when they
 * finish. As an IntentService, it handles intents one at a time on its worker thread.
 */
package ru.brivivan.tavlei.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import ru.brivivan.tavlei.util.GraphicsUtils;
import ru.brivivan.tavlei.util.Logger;

public class AchivIntentService extends IntentService {

  /**
   * Extra keys. Every value is read with getStringExtra, so the sender must put Strings; the
   * player level is converted to a String for this reason.
   */
  public static final String ACHIV_NAME = "name";
  public static final String ACHIV_DESC = "description";
  public static final String ACHIV_URI = "image_uri";
  public static final String PLAYER_NAME = "player_name";
  public static final String PLAYER_TITLE = "player_title";
  public static final String PLAYER_LVL = "player_level";

  public AchivIntentService() {
    super("AchivIntentService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    Logger.debug("onHandleIntent");
    String name = intent.getStringExtra(ACHIV_NAME);
    String desc = intent.getStringExtra(ACHIV_DESC);
    String uri = intent.getStringExtra(ACHIV_URI);
    String pName = intent.getStringExtra(PLAYER_NAME);
    String pTitle = intent.getStringExtra(PLAYER_TITLE);
    String pLvl = intent.getStringExtra(PLAYER_LVL);
    try {
      Bitmap bitmapBack = GraphicsUtils.createAchivmentBitmap(this, name, desc, uri, pName, pTitle, pLvl);
      Logger.debug("begin send vk");
      if (bitmapBack != null) {
        // Nothing is posted when no bitmap is built. saveBitmap runs as part of the argument list,
        // before postAchiv, so the PNG is written before postAchiv later recycles the bitmap after
        // the VK upload.
        SocialUtil.postAchiv(getApplicationContext(), bitmapBack, saveBitmap(this, bitmapBack).getPath());
      }
    } catch (IOException e) {
      Logger.debug("Bad save bitmap" + e);
    }
  }

  /**
   * Writes the picture under the app's external files; returns the file even if the write failed.
   */
  static File saveBitmap(Context context, Bitmap bitmapBack) {
    // The name carries the current time in milliseconds after "win", so each picture gets its own
    // file.
    File file =
        new File(Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/"
            + context.getApplicationContext().getPackageName()
            + "/files/"
            + "win"
            + new Date().getTime()
            + ".png");
    // mkdirs creates the whole directory chain on first use. Its result is not checked, so a
    // failure surfaces as an IOException from the stream below, which is logged.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    try {
      OutputStream stream = new FileOutputStream(file);
      try {
        bitmapBack.compress(Bitmap.CompressFormat.PNG, 100, stream);

        stream.flush();
      } finally {
        // Closed in finally so the stream is released even when compress or flush throws.
        stream.close();
      }
    } catch (IOException e) {
      Logger.debug("Bad save File " + e.toString());
    }
    return file;
  }
}
