/*
 * Builds the main menu screen and hands each button press to a Listener. setListener must be
 * called before any click. In onCreate it finds a SocialNetworkManager by tag in its fragment
 * manager, or creates and commits one, so later menu instances reuse the same Twitter and Facebook
 * logins. clickAboutTW and clickAboutFB toggle a network's login and then push both networks'
 * states to the about dialog found by tag. The sign-in choice is kept in mShowSignIn, so it can be
 * set before the view exists and applied once onCreateView runs.
 */
package ru.brivivan.tavlei.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.github.torvotia.asne.core.SocialNetwork;
import com.github.torvotia.asne.core.SocialNetworkException;
import com.github.torvotia.asne.core.SocialNetworkManager;
import com.github.torvotia.asne.core.listener.OnLoginCompleteListener;
import com.github.torvotia.asne.facebook.FacebookSocialNetwork;
import com.github.torvotia.asne.twitter.TwitterSocialNetwork;

import java.util.Arrays;

import ru.brivivan.tavlei.BaseActivity;
import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.dialog.AboutDialog;
import ru.brivivan.tavlei.dialog.RulesDialog;
import ru.brivivan.tavlei.util.Config;
import ru.brivivan.tavlei.utils.SocialUtil;

/**
 * The main menu. It also owns the social networks (Twitter id 1, Facebook id 4) in a
 * SocialNetworkManager added to the activity, and offers the rules the first time it opens.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {
    /**
     * The library's network ids, used both to look up the networks and to tell them apart in
     * onLoginSuccess.
     */
    private static final int TW = TwitterSocialNetwork.ID;
    private static final int FB = FacebookSocialNetwork.ID;
    /**
     * One help blink in milliseconds.
     */
    private static final long DURATION_HELP = 800;

    public SocialNetworkManager mSocialNetworkManager;
    private Listener mListener;
    /**
     * Starts true, so sign-in shows until setShowSignInButton says otherwise.
     */
    private boolean mShowSignIn = true;
    private View mSignInButton;
    private View mSignOutButton;
    private View mInfoButton;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A manager already added under the tag, for example after the fragment is recreated, is
        // reused with its networks and login state. Only when none exists are both networks built
        // and the manager added.
        mSocialNetworkManager = (SocialNetworkManager) getFragmentManager()
                .findFragmentByTag(BaseActivity.SOCIAL_NETWORK_TAG);
        if (mSocialNetworkManager == null) {
            mSocialNetworkManager = new SocialNetworkManager();
            mSocialNetworkManager.addSocialNetwork(new TwitterSocialNetwork(this,
                    Config.TWITTER_CONSUMER_KEY, Config.TWITTER_CONSUMER_SECRET));
            mSocialNetworkManager.addSocialNetwork(new FacebookSocialNetwork(this,
                    Arrays.asList("public_profile", "publish_actions")));
            // commit runs later on the main thread, so a lookup by the tag in the same pass may
            // not find the manager yet.
            getFragmentManager().beginTransaction().add(mSocialNetworkManager, BaseActivity.SOCIAL_NETWORK_TAG)
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // The font is loaded from assets on every view creation and applied to all nine buttons.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        // Each id must be a Button in the layout, since each one is cast and given this fragment
        // as its click handler.
        int[] ids = {R.id.button_one_device, R.id.button_online, R.id.button_invites, R.id.button_achievements,
                R.id.button_leaderboards, R.id.button_sign_in, R.id.button_sign_out, R.id.button_info,
                R.id.button_about};
        for (int id : ids) {
            Button button = (Button) v.findViewById(id);
            button.setTypeface(tf);
            button.setOnClickListener(this);
        }
        mSignInButton = v.findViewById(R.id.button_sign_in);
        mSignOutButton = v.findViewById(R.id.button_sign_out);
        mInfoButton = v.findViewById(R.id.button_info);
        // Applies any sign-in state set before the view existed.
        updateUi();

        // The info button blinks until the help is opened.
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.3f);
        // With REVERSE and INFINITE repeats, the alpha runs from 1.0 to 0.3 in 800 ms and back,
        // until stopHelpAnimation clears it.
        blink.setDuration(DURATION_HELP);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        mInfoButton.startAnimation(blink);

        // The rules are offered once, the first time the menu opens after install.
        SharedPreferences sp = getActivity().getSharedPreferences("opt", Context.MODE_PRIVATE);
        // The flag is written before the dialog is shown, so even a dialog dismissed at once is
        // not offered again.
        if (!sp.getBoolean("rules_offered", false)) {
            sp.edit().putBoolean("rules_offered", true).apply();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // On the back stack, so Back removes the rules dialog first.
            ft.addToBackStack(null);
            RulesDialog.newInstance().show(ft, BaseActivity.DIALOG_FR_SHOW_RULES);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Ids outside the handled set fall through and do nothing. Each handled id calls mListener
        // directly.
        int id = v.getId();
        if (id == R.id.button_one_device) {
            mListener.onStartGameRequested(true);
        } else if (id == R.id.button_online) {
            mListener.onStartGameRequested(false);
        } else if (id == R.id.button_invites) {
            mListener.onShowInvites();
        } else if (id == R.id.button_achievements) {
            mListener.onShowAchievementsRequested();
        } else if (id == R.id.button_leaderboards) {
            mListener.onShowLeaderboardsRequested();
        } else if (id == R.id.button_sign_in) {
            mListener.onSignInButtonClicked();
        } else if (id == R.id.button_sign_out) {
            mListener.onSignOutButtonClicked();
        } else if (id == R.id.button_info) {
            mListener.onInfoClicked();
        } else if (id == R.id.button_about) {
            mListener.onAboutClicked();
        }
    }

    /**
     * Shows the sign-in button and hides sign-out, or the reverse. May come before the view exists.
     */
    public void setShowSignInButton(boolean showSignIn) {
        mShowSignIn = showSignIn;
        updateUi();
    }

    /**
     * mSignInButton is null before onCreateView, so calls made then only record mShowSignIn. Both
     * buttons are found in the same pass, so checking one is enough.
     */
    private void updateUi() {
        if (mSignInButton != null) {
            mSignInButton.setVisibility(mShowSignIn ? View.VISIBLE : View.GONE);
            mSignOutButton.setVisibility(mShowSignIn ? View.GONE : View.VISIBLE);
        }
    }

    public void stopHelpAnimation() {
        // Does nothing before the view is created.
        if (mInfoButton != null) mInfoButton.clearAnimation();
    }

    public boolean isTW() {
        // Both status checks need the manager set up in onCreate.
        return mSocialNetworkManager.getSocialNetwork(TW).isConnected();
    }

    public boolean isFB() {
        return mSocialNetworkManager.getSocialNetwork(FB).isConnected();
    }

    public void clickAboutTW() {
        clickAbout(TW);
    }

    public void clickAboutFB() {
        clickAbout(FB);
    }

    /**
     * Logs the network in when it is not connected, else out, then refreshes the open about dialog.
     * A connected network is handed to SocialUtil for the achievement posts.
     */
    private void clickAbout(final int id) {
        final SocialNetwork network = mSocialNetworkManager.getSocialNetwork(id);
        // A connected network is logged out and the dialog refreshed at once. Otherwise login is
        // requested and the refresh waits for its answer.
        if (network.isConnected()) {
            network.logout();
            updateAbout();
        } else {
            // Both success and error refresh the dialog, so its icons follow the real connected
            // state either way.
            network.requestLogin(new OnLoginCompleteListener() {
                @Override
                public void onLoginSuccess(int socialNetworkID) {
                    // Any id other than Twitter's is taken as Facebook, since only these two
                    // networks are in the manager.
                    if (socialNetworkID == TW) SocialUtil.setSocialTW(network);
                    else SocialUtil.setSocialFB(network);
                    updateAbout();
                }

                @Override
                public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                    updateAbout();
                }
            });
        }
    }

    private void updateAbout() {
        // A login answered after the menu was left has no dialog to refresh.
        if (!isAdded()) return;
        // Looked up by tag on each refresh rather than held, so a reopened dialog is still found,
        // and a closed one is skipped.
        Fragment fragment = getFragmentManager().findFragmentByTag(BaseActivity.DIALOG_FR_ABOUT);
        if (fragment != null && fragment.isAdded()) {
            ((AboutDialog) fragment).setTWStatus(isTW());
            ((AboutDialog) fragment).setFBStatus(isFB());
        }
    }

    /**
     * AboutDialog passes 5 for VK, which the manager does not hold.
     */
    public void socialLogout(int id) {
        // A SocialNetworkException from the lookup or from logout is swallowed, so an id the
        // manager does not hold does nothing.
        try {
            mSocialNetworkManager.getSocialNetwork(id).logout();
        } catch (SocialNetworkException ignored) {
        }
    }

    public interface Listener {
        void onStartGameRequested(boolean oneMode);

        void onShowAchievementsRequested();

        void onShowLeaderboardsRequested();

        void onSignInButtonClicked();

        void onSignOutButtonClicked();

        void onShowInvites();

        void onInfoClicked();

        void onAboutClicked();
    }
}
