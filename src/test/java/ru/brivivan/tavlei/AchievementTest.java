/*
 * Robolectric tests of what a win does to achievements for a signed-in player. The first test logs
 * in VK and Twitter, wins, and waits for the achievement map to fill. It then runs the
 * AchivIntentService that the app started and checks one VK wall post and one tweet. The second
 * test turns auto-post off first and checks that the four achievements still load, while no
 * service starts and the map stays empty.
 */
package ru.brivivan.tavlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.github.torvotia.asne.core.SocialNetwork;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.brivivan.tavlei.utils.AchivIntentService;

/**
 * Job 10: a won game unlocks and increments achievements; an unlocked one is drawn and posted.
 */
public class AchievementTest extends AppTest {

    @Test
    public void unlockedAchievementIsDrawnAndPosted() throws Exception {
        VKSdk.authorize("wall", "photos");
        final TavleiPlayActivity a = signedIn();
        a.clickAboutTW();
        idle();

        a.onWin(false, 12);
        // The map is filled off the main thread, so the test polls. def1 is recorded with 0 and
        // def2 with 1.
        await(() -> a.getAchiv().containsKey("achievement_def2"));
        assertEquals(Integer.valueOf(0), a.getAchiv().get("achievement_def1"));
        assertEquals(Integer.valueOf(1), a.getAchiv().get("achievement_def2"));

        // Robolectric only records started services, so the drawing service is taken from the
        // record and run by hand.
        Intent draw = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AchivIntentService.class.getName(), draw.getComponent().getClassName());
        assertEquals("Player ", draw.getStringExtra(AchivIntentService.PLAYER_NAME).substring(0, 7));
        // The wall size is taken before the service runs, so only the new post is checked.
        final int wall = VKRequest.sWall.size();
        final SocialNetwork twitter = a.getSocialNetworks().getSocialNetwork(1);
        Robolectric.buildService(AchivIntentService.class, draw).create().startCommand(0, 1);
        await(() -> VKRequest.sWall.size() > wall && twitter.getPosts().size() > 0);
        assertTrue(VKRequest.sWall.get(wall).get("message").toString().startsWith("Новое достижение"));
        assertEquals(1, twitter.getPosts().size());
    }

    @Test
    public void withoutAutoPostAchievementsAreOnlyCounted() throws Exception {
        // commit writes synchronously, so the option is stored before the app launches and reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("opt", 0).edit()
                .putBoolean("auto_post_achiv", false).commit();
        final TavleiPlayActivity a = signedIn();
        a.onWin(false, 12);
        final List<Achievement> loaded = new ArrayList<>();
        // Reloads the achievements on each pass until all four are returned, letting the looper
        // deliver the callback.
        await(() -> {
            loaded.clear();
            Games.Achievements.load(a.getGameHelper().getApiClient(), true)
                    .setResultCallback(result -> loaded.addAll(result.getAchievements()));
            idle();
            return loaded.size() == 4;
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(a.getAchiv().isEmpty());
        assertEquals(4, loaded.size());
    }
}
