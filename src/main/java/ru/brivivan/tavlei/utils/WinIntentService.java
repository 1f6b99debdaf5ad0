/*
 * Runs on the IntentService worker thread. It reads the winner flag and both piece lists from the
 * intent and draws the win bitmap. It then saves the bitmap with AchivIntentService.saveBitmap and
 * posts it with the saved file's path through SocialUtil.postWin. An IOException is only logged,
 * and nothing is posted then.
 */
package ru.brivivan.tavlei.utils;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

import ru.brivivan.tavlei.game.Unit;
import ru.brivivan.tavlei.util.GraphicsUtils;
import ru.brivivan.tavlei.util.Logger;

/**
 * Draws the win picture from the final board off the UI thread, saves it and posts it.
 */
public class WinIntentService extends IntentService {

  public WinIntentService() {
    super("WinIntentService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    // A missing flag reads as false, and missing lists come back null.
    boolean isWinAttakers = intent.getBooleanExtra("is_win_attakers", false);
    ArrayList<Unit> attakers = intent.getParcelableArrayListExtra("list_attakers");
    ArrayList<Unit> defenders = intent.getParcelableArrayListExtra("list_defenders");
    try {
      Bitmap bitmap = GraphicsUtils.createWinBitmap(this, isWinAttakers, attakers, defenders);
      // The save runs first, as an argument to postWin, so a failed save stops the post.
      SocialUtil.postWin(getApplicationContext(), bitmap, AchivIntentService.saveBitmap(this, bitmap).getPath());
    } catch (IOException e) {
      Logger.debug("Bad save bitmap" + e);
    }
  }
}
