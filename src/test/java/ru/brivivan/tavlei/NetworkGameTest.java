/*
 * Plays networked games between two TavleiPlayActivity instances launched in one test process, one
 * for each device. invitedGame chains invite, accept and startBoth, and the quick match test
 * reuses startBoth. Each step moves both activities through sign-in, a waiting room that is ended
 * by answering its pending activity, and a board reveal that is waited out with idleFor. startBoth
 * returns the pair with the attacker first, and the callers pass them to play in that order. Other
 * tests cover a cancelled waiting room, a start that never arrives and a failed room.
 */
package ru.brivivan.tavlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.github.torvotia.asne.core.SocialNetwork;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import ru.brivivan.tavlei.fragment.GameFragment;
import ru.brivivan.tavlei.fragment.MainMenuFragment;
import ru.brivivan.tavlei.fragment.WaitFragment;
import ru.brivivan.tavlei.utils.WinIntentService;

/**
 * Jobs 4 to 6: network games by invitation and by quick match, two players in one process.
 */
public class NetworkGameTest extends AppTest {

    /**
     * Player A invites player B, who accepts from the inbox; both waiting rooms end. Returns the
     * controllers, attackers first.
     */
    static ActivityController<TavleiPlayActivity>[] invitedGame() {
        // Two launches in one process stand for the two devices.
        ActivityController<TavleiPlayActivity> ca = launch();
        ActivityController<TavleiPlayActivity> cb = launch();
        // The rules are offered on the first launch only.
        close(ca.get(), BaseActivity.DIALOG_FR_SHOW_RULES);
        invite(ca, cb);
        accept(cb);
        return startBoth(ca, cb);
    }

    /**
     * Both sign in and A invites B, who is told by a toast; A's waiting room opens.
     */
    static void invite(ActivityController<TavleiPlayActivity> ca, ActivityController<TavleiPlayActivity> cb) {
        TavleiPlayActivity a = ca.get();
        TavleiPlayActivity b = cb.get();
        click(a, R.id.button_sign_in);
        click(b, R.id.button_sign_in);

        click(a, R.id.button_online);
        assertTrue(screen(a) instanceof WaitFragment);
        // B's player id is read from B's own client, so A's player picker can be answered with
        // exactly that one player.
        String playerB = Games.Players.getCurrentPlayerId(b.getGameHelper().getApiClient());
        // Answering A's pending activity with the one-element id list sends the invitation; the
        // toast checked next is the one B is shown.
        answer(ca, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS,
                new ArrayList<>(Collections.singletonList(playerB))));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("приглашает вас сыграть"));
    }

    /**
     * B accepts the invitation from the inbox; B's waiting room opens.
     */
    static void accept(ActivityController<TavleiPlayActivity> cb) {
        click(cb.get(), R.id.button_invites);
        // peek leaves the inbox request in place; the first invitation in its list is expected to
        // be A's.
        ArrayList<Invitation> inbox = shadowOf(cb.get()).peekNextStartedActivityForResult().intent
                .getParcelableArrayListExtra("invitations");
        answer(cb, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, inbox.get(0)));
    }

    /**
     * Both waiting rooms end with OK; the boards are revealed.
     */
    static ActivityController<TavleiPlayActivity>[] startBoth(ActivityController<TavleiPlayActivity> ca,
                                                             ActivityController<TavleiPlayActivity> cb) {
        // Both waiting rooms end with OK. The 4000 ms idle lets the board reveal finish before the
        // turn labels are read.
        answer(ca, Activity.RESULT_OK, null);
        answer(cb, Activity.RESULT_OK, null);
        idleFor(4000);
        // Exactly one side must see its own turn. That side moves first, so it goes first in the
        // returned array.
        boolean aAttacks = text(ca.get(), R.id.textView).equals("Ваш ход");
        assertNotEquals(aAttacks, text(cb.get(), R.id.textView).equals("Ваш ход"));
        return aAttacks ? new ActivityController[]{ca, cb} : new ActivityController[]{cb, ca};
    }

    @Test
    public void invitedGameIsPlayedToTheEndOnBothDevices() throws Exception {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        TavleiPlayActivity att = game[0].get();
        TavleiPlayActivity def = game[1].get();
        assertTrue(screen(def) instanceof GameFragment);
        def.clickAboutTW();

        // Only the first move is played here, so the turn labels can be checked between moves
        // before the rest of ESCAPE.
        play(att, def, 0, 1);
        assertEquals("Ваш ход", text(def, R.id.textView));
        assertEquals("Ход соперника", text(att, R.id.textView));
        play(att, def, 1, ESCAPE.length);
        idleFor(3000);

        assertEquals("Вы победили!", text(fragment(def, BaseActivity.DIALOG_FR_WIN)));
        assertEquals("Вы проиграли", text(fragment(att, BaseActivity.DIALOG_FR_WIN)));
        // The winning defender gets a best score of 12 on leaderboard_def_min, and the losing
        // attacker gets none on leaderboard_atk_min.
        assertEquals(Long.valueOf(12), Games.Leaderboards.getBestScore(def.getGameHelper().getApiClient(),
                "leaderboard_def_min"));
        assertEquals(null, Games.Leaderboards.getBestScore(att.getGameHelper().getApiClient(),
                "leaderboard_atk_min"));
        final TavleiPlayActivity winner = def;
        // The achievement entry is awaited before its value is read, because it may not exist yet
        // when the win dialog shows.
        await(() -> winner.getAchiv().containsKey("achievement_def1"));
        assertEquals(Integer.valueOf(0), def.getAchiv().get("achievement_def1"));

        // The win starts WinIntentService with nine defenders in list_defenders. The service is
        // then run by hand, so its VK wall post and its post to social network 1 can be counted.
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WinIntentService.class.getName(), post.getComponent().getClassName());
        assertEquals(9, post.getParcelableArrayListExtra("list_defenders").size());
        VKSdk.authorize("wall");
        // The wall size is taken before the service runs, so exactly one new post can be checked.
        int wall = VKRequest.sWall.size();
        SocialNetwork twitter = def.getSocialNetworks().getSocialNetwork(1);
        Robolectric.buildService(WinIntentService.class, post).create().startCommand(0, 1);
        await(() -> VKRequest.sWall.size() > wall && twitter.getPosts().size() > 0);
        assertEquals(wall + 1, VKRequest.sWall.size());
        assertEquals(1, twitter.getPosts().size());
    }

    /**
     * Job 6; invitedGame checks the toast and accepts the invitation from the inbox.
     */
    @Test
    public void invitationShowsToastAndJoinerTakesTheOppositeRole() {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        TavleiPlayActivity att = game[0].get();
        TavleiPlayActivity def = game[1].get();
        // textView2 names each player's side. The joiner may get either side, so the order from
        // startBoth decides which label is expected.
        assertTrue(text(att, R.id.textView2).contains("(нападающие)"));
        assertTrue(text(def, R.id.textView2).contains("(защитники)"));
    }

    @Test
    public void quickMatchPairsTwoPlayersWhoPlayToTheEnd() {
        ActivityController<TavleiPlayActivity> ca = launch();
        ActivityController<TavleiPlayActivity> cb = launch();
        close(ca.get(), BaseActivity.DIALOG_FR_SHOW_RULES);
        // Both sides ask for exactly one automatch opponent, so the two requests should pair into
        // the same room, which the mRoomId check confirms.
        Intent autoMatch = new Intent().putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 1)
                .putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 1);
        for (ActivityController<TavleiPlayActivity> c : new ActivityController[]{ca, cb}) {
            click(c.get(), R.id.button_sign_in);
            click(c.get(), R.id.button_online);
            answer(c, Activity.RESULT_OK, autoMatch);
        }
        assertTrue(ca.get().mIsAutoMatch && cb.get().mIsAutoMatch);
        assertEquals(ca.get().mRoomId, cb.get().mRoomId);
        ActivityController<TavleiPlayActivity>[] game = startBoth(ca, cb);

        play(game[0].get(), game[1].get(), 0, ESCAPE.length);
        idleFor(3000);
        assertEquals("Вы победили!", text(fragment(game[1].get(), BaseActivity.DIALOG_FR_WIN)));
        assertEquals("Вы проиграли", text(fragment(game[0].get(), BaseActivity.DIALOG_FR_WIN)));
    }

    @Test
    public void waitingRoomCancelledBeforeThePeerJoinsLeavesTheRoom() {
        ActivityController<TavleiPlayActivity> ca = launch();
        ActivityController<TavleiPlayActivity> cb = launch();
        close(ca.get(), BaseActivity.DIALOG_FR_SHOW_RULES);
        invite(ca, cb);
        // A cancels its waiting room before B accepts. A is back on the menu, and it still holds
        // no room id after B's acceptance.
        answer(ca, Activity.RESULT_CANCELED, null);
        assertTrue(screen(ca.get()) instanceof MainMenuFragment);
        accept(cb);
        assertNull(ca.get().mRoomId);
    }

    /**
     * B's waiting room ends but A's never does, so no start comes; B's earlier one-device game
     * does not count as started.
     */
    @Test
    public void gameWhoseStartNeverComesIsLeftAfterTenSeconds() {
        ActivityController<TavleiPlayActivity> ca = launch();
        ActivityController<TavleiPlayActivity> cb = launch();
        close(ca.get(), BaseActivity.DIALOG_FR_SHOW_RULES);
        TavleiPlayActivity b = cb.get();
        // B first plays and leaves a one-device game, confirming the exit dialog. This shows that
        // an earlier game is not taken as a started network game.
        click(b, R.id.button_one_device);
        idleFor(4000);
        b.onBackPressed();
        idle();
        click(fragment(b, BaseActivity.DIALOG_FR_EXIT), R.id.button1);

        invite(ca, cb);
        accept(cb);
        // Only B's waiting room ends while A's stays open, so the 10000 ms idle runs into the
        // lost-connection info dialog.
        answer(cb, Activity.RESULT_OK, null);
        idleFor(10000);
        assertEquals("Связь с соперником потеряна", text(fragment(b, BaseActivity.DIALOG_FR_INFO)));
    }

    @Test
    public void failedRoomShowsTheErrorOverTheMenu() {
        TavleiPlayActivity a = signedIn();
        click(a, R.id.button_online);
        // onRoomCreated is called directly with the non-zero status 6000 and a null room. The
        // error dialog must show and the menu must come back.
        a.onRoomCreated(6000, null);
        idle();
        assertEquals("Ошибка соединения с игровыми сервисами", text(fragment(a, BaseActivity.DIALOG_FR_ERROR)));
        assertTrue(screen(a) instanceof MainMenuFragment);
    }
}
