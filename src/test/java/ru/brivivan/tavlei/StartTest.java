/*
 * Checks what a launcher start shows: the TavleiApp application, the main menu fragment over a
 * KenBurnsView, playing music and the rate prompt. It then prints the visible menu buttons to the
 * test log. The other tests follow the music from one finished track to the next, and check that
 * no player is created when the sound option is off.
 */
package ru.brivivan.tavlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flaviofaria.kenburnsview.KenBurnsView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.brivivan.tavlei.fragment.MainMenuFragment;

/**
 * Job 1: the launcher intent opens the main menu over the Ken Burns background, with music and,
 * after 7 launches and a day, the rate prompt. It prints what the screen shows.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensMenuWithMusicAndRatePrompt() throws Exception {
        playableMusic();
        Context context = RuntimeEnvironment.getApplication();
        // The rate prompt is forced by seeding its preference file with an install date two days
        // back (2 * 86400000 ms) and 6 earlier launches, so this launch is the seventh.
        context.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 86400000L)
                .putInt("android_rate_launch_times", 6).commit();

        TavleiPlayActivity a = launch().get();

        assertTrue(a.getApplication() instanceof TavleiApp);
        assertTrue(screen(a) instanceof MainMenuFragment);
        assertTrue(a.findViewById(R.id.kenburnsview) instanceof KenBurnsView);
        assertTrue(music(a).isPlaying());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());

        StringBuilder shown = new StringBuilder("Screen: " + screen(a).getClass().getSimpleName());
        ViewGroup menu = (ViewGroup) screen(a).getView();
        // Only the direct Button children of the menu view that are visible get listed; nested
        // buttons are not reached.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof Button && v.getVisibility() == View.VISIBLE)
                shown.append("\n  [").append(((Button) v).getText()).append("]");
        }
        System.out.println(shown);
    }

    @Test
    public void aFinishedTrackIsReleasedAndTheNextPlays() throws Exception {
        playableMusic();
        TavleiPlayActivity a = launch().get();
        MediaPlayer first = music(a);
        // Idling 60000 ms lets the first track finish; the old player must be in the END state and
        // a new one must be playing.
        idleFor(60000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = music(a);
        assertTrue(second.isPlaying());
        idleFor(60000);
        // A second minute ends that track too, and a different player must take its place.
        assertNotSame(second, music(a));
        assertTrue(music(a).isPlaying());
    }

    @Test
    public void soundOffPlaysNoMusic() throws Exception {
        // sound_opt is set to false in the opt preferences before launch, so music(a) must find no
        // player at all.
        RuntimeEnvironment.getApplication().getSharedPreferences("opt", 0).edit().putBoolean("sound_opt", false).commit();
        TavleiPlayActivity a = launch().get();
        assertNull(music(a));
        assertEquals(MainMenuFragment.class, screen(a).getClass());
    }
}
