// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the games services' achievements API. Steps are kept in memory per player; an
 * achievement unlocks when its steps reach the total from TOTALS (1 where absent).
 */
public class Achievements {
    private static final Map<String, Integer> TOTALS = new HashMap<>();
    /**
     * Steps per player and achievement; the app updates them from worker threads too.
     */
    private static final Map<String, Map<String, Integer>> sSteps = new ConcurrentHashMap<>();
    private static String sImageUrl;

    static {
        TOTALS.put("achievement_nouble10", 10);
        TOTALS.put("achievement_nouble100", 100);
        TOTALS.put("achievement_att2", 5);
        TOTALS.put("achievement_att3", 10);
        TOTALS.put("achievement_att4", 50);
        TOTALS.put("achievement_def2", 5);
        TOTALS.put("achievement_def3", 10);
        TOTALS.put("achievement_def4", 50);
        TOTALS.put("achievement_2", 5);
        TOTALS.put("achievement_3", 3);
    }

    public interface LoadAchievementsResult {
        List<Achievement> getAchievements();

        void release();
    }

    public interface UpdateAchievementResult {
        String getAchievementId();
    }

    public void increment(GoogleApiClient client, String id, int steps) {
        incrementImmediate(client, id, steps);
    }

    public void unlock(GoogleApiClient client, String id) {
        unlockImmediate(client, id);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client,
                                                                     final String id, int steps) {
        Map<String, Integer> player = steps(client);
        int total = total(id);
        Integer now = player.get(id);
        player.put(id, Math.min(total, (now == null ? 0 : now) + steps));
        return updated(id);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        steps(client).put(id, total(id));
        return updated(id);
    }

    /**
     * forceReload is ignored, as the steps live only in memory; the real service uses it to bypass
     * its local cache.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> list = new ArrayList<>();
        // Only achievements this player has incremented or unlocked are listed, while the real
        // service returns every achievement of the game, hidden and locked ones included.
        for (Map.Entry<String, Integer> e : steps(client).entrySet()) {
            int state = e.getValue() >= total(e.getKey()) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
            list.add(new Achievement(e.getKey(), state, imageUrl(), client.getPlayer()));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public List<Achievement> getAchievements() {
                return list;
            }

            /**
             * Drops the loaded list, as the service frees the data behind it.
             */
            @Override
            public void release() {
                list.clear();
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private static Map<String, Integer> steps(GoogleApiClient client) {
        return sSteps.computeIfAbsent(client.getPlayer().getPlayerId(),
                id -> new ConcurrentHashMap<String, Integer>());
    }

    private static int total(String id) {
        Integer total = TOTALS.get(id);
        return total == null ? 1 : total;
    }

    private static PendingResult<UpdateAchievementResult> updated(final String id) {
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public String getAchievementId() {
                return id;
            }
        });
    }

    /**
     * The unlocked image: a plain square written once to a temporary file.
     */
    private static String imageUrl() {
        if (sImageUrl == null) {
            try {
                File file = File.createTempFile("achievement", ".png");
                ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", file);
                sImageUrl = file.toURI().toString();
            } catch (IOException e) {
                sImageUrl = "file:/nonexistent.png";
            }
        }
        return sImageUrl;
    }
}
