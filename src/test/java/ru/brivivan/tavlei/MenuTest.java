/*
 * Tests the main menu of TavleiPlayActivity under Robolectric. The sign-in test checks that
 * signing in survives a fresh launch and that signing out is stored. The other tests cover the
 * leaderboard and achievement buttons, which start outside screens, and the rules dialog, which
 * leads to help. Each test reads results from view visibility, started intents and shown
 * fragments.
 */
package ru.brivivan.tavlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.brivivan.tavlei.dialog.HelpDialog;
import ru.brivivan.tavlei.dialog.RulesDialog;

/**
 * Jobs 9, 11 and 14: sign-in and sign-out, the leaderboards screen, the rules and help.
 */
public class MenuTest extends AppTest {

    @Test
    public void signInSignOutAndReconnectAtNextStart() {
        ActivityController<TavleiPlayActivity> c = launch();
        TavleiPlayActivity a = c.get();
        // The rules dialog is closed first so that the menu buttons under it can be clicked.
        close(a, BaseActivity.DIALOG_FR_SHOW_RULES);
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_sign_in).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_sign_out).getVisibility());

        click(a, R.id.button_sign_in);
        assertTrue(a.isSignIn());
        assertEquals(View.GONE, a.findViewById(R.id.button_sign_in).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_sign_out).getVisibility());
        // The first activity is destroyed before the second launch, so the signed-in and connected
        // state checked next must come from what sign-in saved, not from a live instance.
        c.pause().stop().destroy();

        TavleiPlayActivity next = launch().get();
        assertTrue(next.isSignIn());
        assertTrue(next.getGameHelper().getApiClient().isConnected());

        click(next, R.id.button_about);
        // Sign-out is reached through the about dialog rather than the menu.
        click(fragment(next, BaseActivity.DIALOG_FR_ABOUT), R.id.sign_out_button);
        assertEquals(View.VISIBLE, next.findViewById(R.id.button_sign_in).getVisibility());
        assertTrue(!next.getGameHelper().getApiClient().isConnected());
        // The read defaults to true, so false here proves that sign-out wrote the sign_in flag.
        assertEquals(false, next.getPreferences(0).getBoolean("sign_in", true));
    }

    @Test
    public void leaderboardsAndAchievementsScreensOpen() {
        TavleiPlayActivity a = signedIn();
        click(a, R.id.button_leaderboards);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
                shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        click(a, R.id.button_achievements);
        // Achievements are checked by request code, not by intent action.
        assertEquals(BaseActivity.RC_ACHIEVEMENTS, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rulesOfferOpensHelpWhichStopsTheHelpAnimation() {
        TavleiPlayActivity a = launch().get();
        View info = a.findViewById(R.id.button_info);
        // The info button stays animated until help has been opened.
        assertNotNull(info.getAnimation());
        RulesDialog rules = (RulesDialog) fragment(a, BaseActivity.DIALOG_FR_SHOW_RULES);
        click(rules, R.id.button1);
        assertTrue(fragment(a, BaseActivity.DIALOG_FR_HELP) instanceof HelpDialog);
        assertNull(info.getAnimation());

        // imageButton closes help; the info button must then open the same dialog again.
        click(fragment(a, BaseActivity.DIALOG_FR_HELP), R.id.imageButton);
        click(a, R.id.button_info);
        assertTrue(fragment(a, BaseActivity.DIALOG_FR_HELP) instanceof HelpDialog);
    }
}
