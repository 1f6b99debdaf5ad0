package ru.brivivan.tavlei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.vk.sdk.VKSdk;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays the Android host: launches the app, runs its main looper and answers the screens of the
 * games services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetProcess() throws Exception {
        // Statics outlive one test in this process; each test starts the app as a new process.
        TavleiApp.noAds = false;
        VKSdk.logout();
        Field rate = AppRate.class.getDeclaredField("singleton");
        rate.setAccessible(true);
        rate.set(null, null);
    }

    static ActivityController<TavleiPlayActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ru.brivivan.tavlei", TavleiPlayActivity.class.getName());
        ActivityController<TavleiPlayActivity> c = Robolectric.buildActivity(TavleiPlayActivity.class, intent).setup();
        idle();
        return c;
    }

    /**
     * Launches the app and signs in, with the rules offer closed.
     */
    static TavleiPlayActivity signedIn() {
        TavleiPlayActivity a = launch().get();
        close(a, BaseActivity.DIALOG_FR_SHOW_RULES);
        click(a, R.id.button_sign_in);
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void click(Fragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Answers the screen the activity started last, as Android does: pause, result, resume.
     */
    static Intent answer(ActivityController<? extends Activity> c, int resultCode, Intent data) {
        Intent screen = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause();
        shadowOf(c.get()).receiveResult(screen, resultCode, data);
        c.resume();
        idle();
        return screen;
    }

    /**
     * Runs the main looper until the condition holds; work on other threads may come first.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * The activity's music player, null before the first track.
     */
    static MediaPlayer music(BaseActivity a) throws Exception {
        Field mp = BaseActivity.class.getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(a);
    }

    /**
     * Lets the media player play the app's tracks.
     */
    static void playableMusic() {
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static View cell(Activity a, int x, int y) {
        return ((GridLayout) a.findViewById(R.id.grid)).getChildAt(y * 9 + x);
    }

    /**
     * Moves the piece at (x1, y1) to (x2, y2) with two taps and waits for the move to end.
     */
    static void move(Activity a, int x1, int y1, int x2, int y2) {
        cell(a, x1, y1).performClick();
        cell(a, x2, y2).performClick();
        idleFor(1500);
    }

    /**
     * A game to the prince's escape, attackers first: the attackers shuffle one piece on the right
     * edge while the defenders capture the attacker at (4,1) (fourth move) and the prince walks
     * out through (3,4), (3,7) and (0,7) to the corner (0,8).
     */
    static final int[][] ESCAPE = {
            {8, 3, 8, 1}, {3, 4, 3, 1}, {8, 1, 8, 2}, {5, 4, 5, 1}, {8, 2, 8, 1}, {4, 4, 3, 4},
            {8, 1, 8, 2}, {3, 4, 3, 7}, {8, 2, 8, 1}, {3, 7, 0, 7}, {8, 1, 8, 2}, {0, 7, 0, 8}};

    /**
     * Plays the moves from..to, even ones on the attackers' screen and odd ones on the defenders'.
     */
    static void play(Activity attakers, Activity defenders, int from, int to) {
        for (int i = from; i < to; i++) {
            int[] m = ESCAPE[i];
            move(i % 2 == 0 ? attakers : defenders, m[0], m[1], m[2], m[3]);
        }
    }

    static Fragment screen(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Fragment fragment(FragmentActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String text(Fragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void close(FragmentActivity a, String tag) {
        ((DialogFragment) fragment(a, tag)).dismiss();
        idle();
    }
}
