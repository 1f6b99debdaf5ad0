/*
 * Connects Play Games achievements and game results to posts on VK, Twitter and Facebook, and
 * swaps the player's VK status. An achievement update goes through getResultCallback, which
 * reloads the achievement, caches its state in the activity and, once it is unlocked, starts
 * AchivIntentService. That service draws and saves a picture and calls postAchiv, which uploads
 * the picture to the VK wall and posts the saved file to Twitter and Facebook. autoPostWin,
 * setSocialTW and setSocialFB store the Twitter and Facebook networks in static fields that
 * postAchiv and postWin read. enableStatus saves the current VK status before replacing it, and
 * disableStatus writes the saved text back only after a successful enableStatus.
 */
package ru.brivivan.tavlei.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.github.torvotia.asne.core.SocialNetwork;
import com.github.torvotia.asne.core.SocialNetworkException;
import com.github.torvotia.asne.core.SocialNetworkManager;
import com.github.torvotia.asne.core.listener.OnPostingCompleteListener;
import com.github.torvotia.asne.facebook.FacebookSocialNetwork;
import com.github.torvotia.asne.twitter.TwitterSocialNetwork;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.brivivan.tavlei.BaseActivity;
import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.game.Unit;
import ru.brivivan.tavlei.util.Logger;

public final class SocialUtil {

  /**
   * Set true only when the status.set in enableStatus completes. disableStatus acts only while it
   * is true and clears it once the restore succeeds, so a failed restore is retried on the next
   * call.
   */
  private static boolean sIsStatus;
  /**
   * VK status text read by status.get before enableStatus overwrites it; disableStatus writes it
   * back.
   */
  private static String sStatusVK = "";
  /**
   * Set by autoPostWin or setSocialTW. When it is null or not connected, postAchiv and postWin
   * skip Twitter.
   */
  private static SocialNetwork twitterSocialNetwork;
  /**
   * Facebook counterpart of the field above, set by autoPostWin or setSocialFB.
   */
  private static SocialNetwork facebookSocialNetwork;

  /**
   * Does nothing unless the client is connected. The call is skipped when the cached state is
   * Achievement.STATE_UNLOCKED, so an unlocked achievement is never incremented or posted again.
   * An unknown id is always sent.
   */
  public static void addAchievementWithPost(final BaseActivity baseActivity,
      final GoogleApiClient apiClient, final String achivId) {
    if (apiClient.isConnected()) {
      if (baseActivity.getAchiv().containsKey(achivId)) {
        if (baseActivity.getAchiv().get(achivId) != Achievement.STATE_UNLOCKED) {
          // Adds one step and hands the result to getResultCallback, which reloads the state and
          // decides whether to share.
          PendingResult<Achievements.UpdateAchievementResult> result =
              Games.Achievements.incrementImmediate(apiClient, achivId, 1);
          result.setResultCallback(getResultCallback(baseActivity, apiClient));
        }
      } else {
        PendingResult<Achievements.UpdateAchievementResult> result =
            Games.Achievements.incrementImmediate(apiClient, achivId, 1);
        result.setResultCallback(getResultCallback(baseActivity, apiClient));
      }
    }
  }

  /**
   * Builds the handler shared by both update methods. The update result is used only for its id,
   * so the handler reloads all achievements with forceReload true to get the current state and the
   * player data.
   */
  private static ResultCallback<Achievements.UpdateAchievementResult> getResultCallback(
      final BaseActivity baseActivity, final GoogleApiClient apiClient) {
    return new ResultCallback<Achievements.UpdateAchievementResult>() {
      @Override public void onResult(Achievements.UpdateAchievementResult result) {
        final String achievementId = result.getAchievementId();

        PendingResult<Achievements.LoadAchievementsResult> load =
            Games.Achievements.load(apiClient, true);
        load.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
          @Override
          public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {

            // Scans for the updated id. The state is written to the cache even when it is not
            // unlocked, so the gates in addAchievementWithPost and unlockAchievementWithPost read
            // the newest value.
            for (Achievement ach : loadAchievementsResult.getAchievements()) {
              if (ach.getAchievementId().equals(achievementId)) {
                baseActivity.getAchiv().put(ach.getAchievementId(), ach.getState());
                Logger.debug(ach.toString());
                Logger.debug(ach.getState());
                // Only an unlocked achievement is shared. The extras give AchivIntentService its
                // name, description, unlocked image URL, player name, title and level.
                if (ach.getState() == Achievement.STATE_UNLOCKED) {
                  Intent intent = new Intent(baseActivity, AchivIntentService.class);
                  intent.putExtra(AchivIntentService.ACHIV_NAME, ach.getName());
                  intent.putExtra(AchivIntentService.ACHIV_DESC, ach.getDescription());
                  intent.putExtra(AchivIntentService.ACHIV_URI, ach.getUnlockedImageUrl());
                  intent.putExtra(AchivIntentService.PLAYER_NAME, ach.getPlayer().getDisplayName());
                  intent.putExtra(AchivIntentService.PLAYER_TITLE, ach.getPlayer().getTitle());

                  // Sent as a String, so level 7 becomes "7", because AchivIntentService reads
                  // every extra with getStringExtra; an int extra would read back as null.
                  intent.putExtra(AchivIntentService.PLAYER_LVL,
                          String.valueOf(ach.getPlayer()
                                  .getLevelInfo()
                                  .getCurrentLevel()
                                  .getLevelNumber()));
                  baseActivity.startService(intent);
                }
                // The scan stops at the first match.
                break;
              }
            }
            // Releases the loaded buffer after the loop, whether or not the id was found.
            loadAchievementsResult.release();
          }
        });
      }
    };
  }

  /**
   * Same gate as addAchievementWithPost: connected client, and no call once the cached state is
   * Achievement.STATE_UNLOCKED.
   */
  public static void unlockAchievementWithPost(final BaseActivity baseActivity,
      final GoogleApiClient apiClient, final String achivId) {
    if (apiClient.isConnected()) {
      if (baseActivity.getAchiv().containsKey(achivId)) {
        if (baseActivity.getAchiv().get(achivId) != Achievement.STATE_UNLOCKED) {
          PendingResult<Achievements.UpdateAchievementResult> result =
              Games.Achievements.unlockImmediate(apiClient, achivId);
          result.setResultCallback(getResultCallback(baseActivity, apiClient));
        }
      } else {
        PendingResult<Achievements.UpdateAchievementResult> result =
            Games.Achievements.unlockImmediate(apiClient, achivId);
        result.setResultCallback(getResultCallback(baseActivity, apiClient));
      }
    }
  }

  /**
   * Shares an achievement picture on VK, Twitter and Facebook. The three posts start
   * independently: Twitter and Facebook don't wait for the VK upload, and a VK failure is only
   * logged.
   */
  public static void postAchiv(final Context applicationContext, final Bitmap photo,
      final String path) {
    // The bitmap itself goes to VK's wall-photo upload as PNG; the file at path is used only for
    // Twitter and Facebook.
    VKRequest request =
        VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.pngImage()), 0, 0);
    request.executeWithListener(new VKRequest.VKRequestListener() {

      @Override public void onComplete(final VKResponse response) {
        // The bitmap is recycled once VK has received it, so it must not be drawn or compressed
        // after this point; AchivIntentService has already written the file before calling.
        photo.recycle();
        // The upload returns a photo array, and its first entry becomes the wall post attachment
        // through makePost.
        VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);

        SocialUtil.makePost(applicationContext, new VKAttachments(photoModel));
      }

      @Override public void onError(VKError error) {
        // Ошибка
        Logger.debug(error.toString());
      }
    });
    // Posts the saved PNG with the game name, link and hashtag. The file is deleted in both
    // callbacks, so it lives only until this post ends.
    if (twitterSocialNetwork != null && twitterSocialNetwork.isConnected()) {
      final File file = new File(path);
      if (file.exists()) {
        twitterSocialNetwork.requestPostPhoto(file, applicationContext.getString(R.string.game_tavlei)
            + applicationContext.getString(R.string.url_full) + " "
            + applicationContext.getString(R.string.tavlei_hashtag), new OnPostingCompleteListener() {


          @Override public void onPostSuccessfully(int socialNetworkID) {
            try {
              file.delete();
            } catch (Exception ignored) {
            }
          }

          @Override public void onError(int socialNetworkID, String requestID, String errorMessage,
              Object data) {
            try {
              file.delete();
            } catch (Exception ignored) {
            }
          }
        });
      }
    }
    // Facebook gets the same file with the game name and link but no hashtag, and also deletes it
    // in both callbacks.
    if (facebookSocialNetwork != null && facebookSocialNetwork.isConnected()) {
      final File file = new File(path);
      if (file.exists()) {
        facebookSocialNetwork.requestPostPhoto(file,
                applicationContext.getString(R.string.game_tavlei)
                        + applicationContext.getString(R.string.url_full), new OnPostingCompleteListener() {

                  @Override public void onPostSuccessfully(int socialNetworkID) {
                    try {
                      file.delete();
                    } catch (Exception ignored) {
                    }
                  }

                  @Override public void onError(int socialNetworkID, String requestID, String errorMessage,
                                                Object data) {
                    try {
                      file.delete();
                    } catch (Exception ignored) {
                    }
                  }
                });
      }
    }
  }

  /**
   * Second step of a VK share: publishes a wall post whose message is game_tavlei2 followed by
   * url_full, with the uploaded photo as its attachment.
   */
  private static void makePost(final Context applicationContext, final VKAttachments attachments) {
    VKRequest post = VKApi.wall()
        .post(VKParameters.from(VKApiConst.MESSAGE,
            applicationContext.getString(R.string.game_tavlei2)
                + applicationContext.getString(R.string.url_full),
            VKApiConst.ATTACHMENTS, attachments));

    // Makes the SDK parse the response into VKWallPostResult.
    post.setModelClass(VKWallPostResult.class);

    post.executeWithListener(new VKRequest.VKRequestListener() {
      @Override public void onComplete(VKResponse response) {
        super.onComplete(response);
      }

      @Override public void onError(VKError error) {
        // Ошибка
        Logger.debug(error.toString());
      }
    });
  }

  /**
   * Runs only when auto_status in the "opt" preferences is on (default true). VK gets a status
   * swap, while Twitter and Facebook get a one-off post that disableStatus doesn't undo. The
   * Twitter and Facebook posts are requested right away, even when VK isn't logged in.
   */
  public static void enableStatus(final Context context, SocialNetworkManager socialNetworkManager) {

    boolean autoStatus =
        context.getSharedPreferences("opt", Context.MODE_PRIVATE)
            .getBoolean("auto_status", true);
    if (autoStatus) {
      if (VKSdk.isLoggedIn()) {
        // status.get runs first and status.set is issued from its callback, so the old text is
        // stored in sStatusVK before it is replaced.
        VKRequest request = new VKRequest("status.get", VKParameters.from("fields", "status"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
          @Override public void onComplete(VKResponse response) {
            super.onComplete(response);
            try {
              sStatusVK = response.json.getJSONObject("response").getString("text");

              VKRequest request =
                  new VKRequest("status.set", VKParameters.from("fields", "status", "text",
                      context.getString(R.string.tavlei_vk_status)));
              request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override public void onComplete(VKResponse response) {
                  super.onComplete(response);
                  sIsStatus = true;
                  Logger.debug(response.responseString);
                }

                @Override public void onError(VKError error) {
                  super.onError(error);
                  sIsStatus = false;
                  Logger.debug(error.toString());
                }
              });
            } catch (JSONException ignored) {
              // A response without response.text leaves the VK status unchanged and sIsStatus
              // false, so disableStatus won't attempt a restore.
              sIsStatus = false;
            }
            Logger.debug(sStatusVK);
          }

          @Override public void onError(VKError error) {
            super.onError(error);
            sIsStatus = false;
            Logger.debug(error.toString());
          }
        });
      }
      try {
        // getSocialNetwork throws SocialNetworkException when Twitter was not added. It is caught
        // here so Facebook is still tried.
        SocialNetwork socialNetworkTW = socialNetworkManager.getSocialNetwork(TwitterSocialNetwork.ID);
        if (socialNetworkTW != null && socialNetworkTW.isConnected()) {
          socialNetworkTW.requestPostMessage(context.getString(R.string.game_tavlei)
              + context.getString(R.string.url_full) + " "
              + context.getString(R.string.tavlei_hashtag), new OnPostingCompleteListener() {
            @Override public void onPostSuccessfully(int i) {
            }

            @Override public void onError(int i, String s, String s1, Object o) {
            }
          });
        }
      } catch (SocialNetworkException ignored) {
      }
      try {
        SocialNetwork socialNetworkFB =
            socialNetworkManager.getSocialNetwork(FacebookSocialNetwork.ID);
        if (socialNetworkFB != null && socialNetworkFB.isConnected()) {
          // The link post carries url_full as the link and game_tavlei as the message; the same
          // game name is also passed as the second argument.
          Bundle params = new Bundle();
          params.putString("link", context.getString(R.string.url_full));
          params.putString("message", context.getString(R.string.game_tavlei));
          socialNetworkFB.requestPostLink(params, context.getString(R.string.game_tavlei),
              new OnPostingCompleteListener() {
                @Override public void onPostSuccessfully(int i) {
                }

                @Override public void onError(int i, String s, String s1, Object o) {
                }
              });
        }
      } catch (SocialNetworkException ignored) {
      }
    }
  }

  /**
   * Restores only when both sIsStatus and auto_status are true, so if the option is turned off
   * after enableStatus, the game status stays. On error sIsStatus stays true, so a later call
   * retries.
   */
  public static void disableStatus(Context context) {

    boolean autoStatus =
        context.getSharedPreferences("opt", Context.MODE_PRIVATE)
            .getBoolean("auto_status", true);
    if (sIsStatus && autoStatus) {
      if (VKSdk.isLoggedIn()) {
        VKRequest request =
            new VKRequest("status.set", VKParameters.from("fields", "status", "text", sStatusVK));
        request.executeWithListener(new VKRequest.VKRequestListener() {
          @Override public void onComplete(VKResponse response) {
            super.onComplete(response);
            sIsStatus = false;
            Logger.debug(response.responseString);
          }

          @Override public void onError(VKError error) {
            super.onError(error);
            Logger.debug(error.toString());
          }
        });
      }
    }
  }

  /**
   * Same flow as postAchiv for a win picture: VK upload, then a wall post, while the file at path
   * is posted to Twitter and Facebook and deleted afterwards.
   */
  public static void postWin(final Context applicationContext, final Bitmap bitmap,
      final String path) {
    VKRequest request =
        VKApi.uploadWallPhotoRequest(new VKUploadImage(bitmap, VKImageParameters.pngImage()), 0, 0);
    request.executeWithListener(new VKRequest.VKRequestListener() {

      @Override public void onComplete(final VKResponse response) {
        bitmap.recycle();
        VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);

        SocialUtil.makePost(applicationContext, new VKAttachments(photoModel));
      }

      @Override public void onError(VKError error) {
        // Ошибка
        Logger.debug(error.toString());
      }
    });
    if (twitterSocialNetwork != null && twitterSocialNetwork.isConnected()) {
      final File file = new File(path);
      if (file.exists()) {
        twitterSocialNetwork.requestPostPhoto(file, applicationContext.getString(R.string.game_tavlei)
            + applicationContext.getString(R.string.url_full) + " "
            + applicationContext.getString(R.string.tavlei_hashtag), new OnPostingCompleteListener() {


          @Override public void onPostSuccessfully(int socialNetworkID) {
            try {
              file.delete();
            } catch (Exception ignored) {
            }
          }

          @Override public void onError(int socialNetworkID, String requestID, String errorMessage,
              Object data) {
            try {
              file.delete();
            } catch (Exception ignored) {
            }
          }
        });
      }
    }
    if (facebookSocialNetwork != null && facebookSocialNetwork.isConnected()) {
      final File file = new File(path);
      if (file.exists()) {
        facebookSocialNetwork.requestPostPhoto(file,
                applicationContext.getString(R.string.game_tavlei)
                        + applicationContext.getString(R.string.url_full), new OnPostingCompleteListener() {

                  @Override public void onPostSuccessfully(int socialNetworkID) {
                    try {
                      file.delete();
                    } catch (Exception ignored) {
                    }
                  }

                  @Override public void onError(int socialNetworkID, String requestID, String errorMessage,
                                                Object data) {
                    try {
                      file.delete();
                    } catch (Exception ignored) {
                    }
                  }
                });
      }
    }
  }

  /**
   * Runs only when auto_post_win in "opt" is on (default true). It refreshes the Twitter and
   * Facebook fields from the manager, storing null when a network isn't added, then hands the
   * winner flag and both unit lists to WinIntentService.
   */
  public static void autoPostWin(FragmentActivity activity, boolean isWinAttakers,
      List<Unit> arrayAttaker, List<Unit> arrayDefender, SocialNetworkManager socialNetworks) {
    boolean isAutoPost =
        activity.getSharedPreferences("opt", Context.MODE_PRIVATE)
            .getBoolean("auto_post_win", true);
    if (isAutoPost) {
      try {
        twitterSocialNetwork = socialNetworks.getSocialNetwork(TwitterSocialNetwork.ID);
      } catch (SocialNetworkException e) {
        twitterSocialNetwork = null;
      }
      try {
        facebookSocialNetwork = socialNetworks.getSocialNetwork(FacebookSocialNetwork.ID);
      } catch (SocialNetworkException e) {
        facebookSocialNetwork = null;
      }
      Intent intent = new Intent(activity, WinIntentService.class);
      intent.putExtra("is_win_attakers", isWinAttakers);
      // Both lists are cast to ArrayList, so callers must pass ArrayList instances or this throws
      // ClassCastException.
      intent.putParcelableArrayListExtra("list_attakers",
          (ArrayList<? extends android.os.Parcelable>) arrayAttaker);
      intent.putParcelableArrayListExtra("list_defenders",
          (ArrayList<? extends android.os.Parcelable>) arrayDefender);
      activity.startService(intent);
    }
  }

  /**
   * Replaces the Twitter network used by postAchiv and postWin; passing null turns Twitter posting
   * off.
   */
  public static void setSocialTW(SocialNetwork socialNetwork){
    twitterSocialNetwork = socialNetwork;
  }

  /**
   * Replaces the Facebook network used by postAchiv and postWin; passing null turns Facebook
   * posting off.
   */
  public static void setSocialFB(SocialNetwork socialNetwork){
    facebookSocialNetwork = socialNetwork;
  }
}
