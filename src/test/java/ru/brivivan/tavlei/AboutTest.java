/*
 * Robolectric tests that launch the app, close the rules offer and work the about dialog. One test
 * toggles the VK and other network icons and checks their alpha and the auto-post box. Another
 * checks that the option boxes persist in the "opt" preferences. Another checks that a game
 * replaces the VK status and posts to Twitter and Facebook, then restores the status on exit. The
 * last drives the donation list and the no-ads purchase through the Checkout test double.
 */
package ru.brivivan.tavlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.github.torvotia.asne.core.SocialNetwork;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solovyev.android.checkout.Checkout;

/**
 * Jobs 12, 13 and 15: the about dialog with its options, networks and purchases, and the VK
 * status during a game.
 */
public class AboutTest extends AppTest {

    /**
     * Opens the dialog from the menu button and returns it by tag, so the menu must be on screen.
     */
    static Fragment about(TavleiPlayActivity a) {
        click(a, R.id.button_about);
        return fragment(a, BaseActivity.DIALOG_FR_ABOUT);
    }

    /**
     * Launches the app, closes the rules offer and opens the about dialog.
     */
    static Fragment about() {
        TavleiPlayActivity a = launch().get();
        close(a, BaseActivity.DIALOG_FR_SHOW_RULES);
        return about(a);
    }

    /**
     * These tests take alpha 1 as a connected network icon and 0.4 as a disconnected one.
     */
    static float alpha(Fragment about, int id) {
        return about.getView().findViewById(id).getAlpha();
    }

    @Test
    public void aboutShowsVersionAndLogsNetworksInAndOut() throws Exception {
        playableMusic();
        Fragment about = about();
        TavleiPlayActivity a = (TavleiPlayActivity) about.getActivity();
        assertEquals("Версия 1.0", text(about));
        View autoPost = about.getView().findViewById(R.id.cbAutoPostWin);
        // Auto-post stays disabled until some network is logged in.
        assertFalse(autoPost.isEnabled());

        click(about, R.id.imageButton3);
        assertTrue(VKSdk.isLoggedIn());
        assertEquals(1f, alpha(about, R.id.imageButton3), 0);
        assertTrue(autoPost.isEnabled());
        click(about, R.id.imageButton6);
        assertEquals(1f, alpha(about, R.id.imageButton6), 0);
        click(about, R.id.imageButton5);
        assertEquals(1f, alpha(about, R.id.imageButton5), 0);
        // A second click on the same icon logs it out, which drops its alpha to 0.4.
        click(about, R.id.imageButton5);
        assertEquals(0.4f, alpha(about, R.id.imageButton5), 0);
        click(about, R.id.imageButton3);
        assertFalse(VKSdk.isLoggedIn());
        // The network under imageButton6 is still connected, so auto-post stays enabled. It turns
        // off only when that last network logs out.
        assertTrue(autoPost.isEnabled());
        click(about, R.id.imageButton6);
        assertEquals(0.4f, alpha(about, R.id.imageButton6), 0);
        assertFalse(autoPost.isEnabled());

        MediaPlayer first = music(a);
        assertTrue(first.isPlaying());
        // Turning sound off and on starts a fresh MediaPlayer rather than resuming the old one.
        click(about, R.id.sound_option);
        click(about, R.id.sound_option);
        assertNotSame(first, music(a));
        assertTrue(music(a).isPlaying());
    }

    @Test
    public void optionsAreKeptInOptPrefs() {
        Fragment about = about();
        TavleiPlayActivity a = (TavleiPlayActivity) about.getActivity();
        // Both boxes start checked, so one click each turns them off. The values are then read
        // with the opposite default to show they were really written.
        click(about, R.id.cbAutoPostWin);
        click(about, R.id.cbAutoStatus);
        close(a, BaseActivity.DIALOG_FR_ABOUT);
        SharedPreferences opt = a.getSharedPreferences("opt", 0);
        assertFalse(opt.getBoolean("auto_post_win", true));
        assertFalse(opt.getBoolean("auto_status", true));
        assertTrue(opt.getBoolean("auto_post_achiv", false));

        about = about(a);
        assertFalse(((CheckBox) about.getView().findViewById(R.id.cbAutoPostWin)).isChecked());
        assertTrue(((CheckBox) about.getView().findViewById(R.id.cbAutoPostAchiv)).isChecked());
    }

    @Test
    public void gameSetsVkStatusAndPostsToNetworksThenMenuRestoresIt() throws Exception {
        // VK is authorized with the status scope before launch and a prior status is set, so the
        // test can see it replaced in game and put back afterwards.
        VKSdk.authorize("status");
        TavleiPlayActivity a = launch().get();
        VKRequest.sStatus = "Слушаю гусли";
        close(a, BaseActivity.DIALOG_FR_SHOW_RULES);
        a.clickAboutTW();
        a.clickAboutFB();
        idle();

        click(a, R.id.button_one_device);
        assertEquals("Играю в Тавлеи", VKRequest.sStatus);
        SocialNetwork twitter = a.getSocialNetworks().getSocialNetwork(1);
        assertTrue(twitter.getPosts().get(0).startsWith("Играю в Тавлеи!"));
        assertEquals(1, a.getSocialNetworks().getSocialNetwork(4).getPosts().size());

        idleFor(4000);
        a.onBackPressed();
        idle();
        // Confirming the exit returns to the menu, which restores the status saved before the
        // game.
        click(fragment(a, BaseActivity.DIALOG_FR_EXIT), R.id.button1);
        assertEquals("Слушаю гусли", VKRequest.sStatus);
    }

    @Test
    public void purchasesAnswerUnpaidUntilATestPaysForNoAds() {
        Fragment about = about();
        TavleiPlayActivity a = (TavleiPlayActivity) about.getActivity();
        click(about, R.id.tv_donate);
        AlertDialog donate = ShadowAlertDialog.getLatestAlertDialog();
        // Three items, because the load keeps the no-ads product out of the donation list.
        assertEquals(3, shadowOf(donate).getItems().length);
        assertTrue(shadowOf(donate).getItems()[0].toString().endsWith("33 руб."));
        shadowOf(donate).clickOnItem(0);
        idle();

        View noAds = about.getView().findViewById(R.id.tv_no_ads);
        click(about, R.id.tv_no_ads);
        // Before markPaid the purchase does not succeed, so noAds stays false and the item stays
        // visible.
        assertFalse(TavleiApp.noAds);
        assertEquals(View.VISIBLE, noAds.getVisibility());

        Checkout.markPaid("no_ads");
        click(about, R.id.tv_no_ads);
        assertTrue(TavleiApp.noAds);
        assertEquals(View.GONE, noAds.getVisibility());
        // With noAds set, displayInterstitial shows nothing.
        a.displayInterstitial();
        assertEquals(0, a.interstitial.getShownCount());
    }
}
