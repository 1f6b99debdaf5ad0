/*
 * Runs one game screen of a two-sided board game, played either against a remote opponent or as
 * local training. A host calls setListener and then startGame with both display names and the
 * local side. If the view does not exist yet, the start waits in mIsLoad until onCreateView has
 * built the GameHelper. Board events arrive through GameHelper.OnMoveResult callbacks, which set
 * the turn text, enable the board only on the local player's turn, play a pop-up animation and
 * reset a 61-second countdown. When the countdown reaches zero, a dialog tagged dialog_slows
 * opens, and a 30-second Timer later closes it and reports a slow exit to the Listener.
 */
package ru.brivivan.tavlei.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import ru.brivivan.tavlei.BaseActivity;
import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.TavleiPlayActivity;
import ru.brivivan.tavlei.dialog.SlowsDialog;
import ru.brivivan.tavlei.game.GameHelper;
import ru.brivivan.tavlei.util.MyHandler;
import ru.brivivan.tavlei.utils.SocialUtil;

/**
 * When a networked game ends, the host activity is cast to BaseActivity and to TavleiPlayActivity,
 * so it must be both. Game, button and dialog events go to the Listener given to setListener, so
 * it must be set before any of them can happen.
 */
public class GameFragment extends Fragment {

    /**
     * Seconds per minute. The countdown runs TO_MINUTE + 1 ticks, and the slows-dialog wait is
     * half of TO_MINUTE in seconds.
     */
    private final static long TO_MINUTE = 60;
    /**
     * One tick in milliseconds. It is both the handler delay and the amount the countdown moves
     * per tick.
     */
    private final static long SECOND = 1000;
    private final static float TIME_SLOW = 1f / 2;

    /**
     * Message 0 is posted here after each countdown tick, and message 1 ten seconds after the view
     * is created. onDestroyView removes both.
     */
    private final Handler mHandler = new MyHandler(this);

    private String mName = "";
    private String mNameVS = "";

    private SimpleDateFormat mSDF;
    /**
     * mDate holds the remaining time as milliseconds from the epoch, and mDateLong holds the
     * elapsed time. After n ticks they are (61 − n)·1000 and n·1000.
     */
    private Date mDate;
    private long mDateLong;

    private GameHelper mGameHelper;

    private TextView mText;
    private TextView mTextName;
    private Button mExit;
    private TextView mTime;

    /**
     * The local player's side. gamePreStart uses it for the labels, and endGame uses it to decide
     * whether the local player won.
     */
    private boolean mIsAttakers = true;
    private Listener mListener;

    /**
     * True while the board is open to the local player. It picks which slows dialog opens when the
     * countdown ends.
     */
    private boolean mIsMyStep = true;

    /**
     * Advances the countdown one tick. Trace from setUpdateTime: the first call shows 01:00 with
     * mDateLong 1000. The 61st call shows 00:00 with mDateLong 61000, which equals (60 + 1)·1000,
     * so instead of posting another tick it opens a slows dialog. The countdown then stays stopped
     * until setUpdateTime and updateTime are called again.
     */
    public void updateTime() {
        mDateLong = mDateLong + SECOND;
        mDate.setTime(mDate.getTime() - SECOND);
        mTime.setText(mSDF.format(mDate));
        if (mDateLong == (TO_MINUTE + 1) * SECOND) {
            if (mIsMyStep) {
                iSlows();
            } else {
                opponentSlows();
            }
        } else {
            mHandler.sendEmptyMessageDelayed(0, SECOND);
        }
    }

    /**
     * Opens when the opponent's time ran out. It shows a waiting message, and the only button
     * acted on is exit, which is reported as onSlowExit(false).
     */
    private void opponentSlows() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();

        final DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("dialog_slows");
        // Dismissing any earlier dialog_slows first leaves only one dialog with that tag, so the
        // timer below finds this one.
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        try {
            SlowsDialog dialog = SlowsDialog.newInstance(getString(R.string.waiting_connection_player), false);
            dialog.setSlowsDialogListener(new SlowsDialog.SlowsDialogListener() {
                @Override
                public void onSlowsOkDialog() {

                }

                @Override
                public void onSlowsNoDialog() {

                }

                @Override
                public void onSlowsExitDialog() {
                    mListener.onSlowExit(false);
                }
            });
            // show commits ft. Any exception here is dropped, and the timer below is still
            // scheduled.
            dialog.show(ft, "dialog_slows");
        } catch (final Exception n) {
        }

        // After DELAY_WAIT_SLOW (30 000 ms), a dialog that is still open counts as a timeout: it
        // is dismissed and onSlowExit(true) is sent. If no dialog_slows exists by then, prev is
        // null and the listener is not called.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // This runs on the Timer thread, so the listener call is posted to the UI
                    // thread. If the fragment is detached, getActivity() returns null, the
                    // exception is dropped and nothing is sent.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager()
                            .beginTransaction();

                    final DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag("dialog_slows");
                    if (prev != null) {
                        prev.dismiss();
                        ft.remove(prev);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onSlowExit(true);
                            }
                        });
                    }
                    ft.addToBackStack(null).commit();
                } catch (final Exception n) {
                }
            }
        }, DELAY_WAIT_SLOW);
    }

    /**
     * Opens when the local player's time ran out. OK restarts the countdown, which updateTime left
     * stopped, and reports onRepeat. No reports onSlow. Exit does nothing here.
     */
    private void iSlows() {

        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();

        final DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("dialog_slows");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        SlowsDialog dialog = SlowsDialog.newInstance(getString(R.string.would_you_like_continue), true);
        dialog.setSlowsDialogListener(new SlowsDialog.SlowsDialogListener() {
            @Override
            public void onSlowsOkDialog() {
                setUpdateTime();
                updateTime();
                mListener.onRepeat();
            }

            @Override
            public void onSlowsNoDialog() {
                mListener.onSlow();
            }

            @Override
            public void onSlowsExitDialog() {

            }
        });
        dialog.show(ft, "dialog_slows");
        Timer timer = new Timer();
        // Same 30 000 ms timeout as in opponentSlows: a dialog_slows still present then is closed
        // and onSlowExit(true) is sent.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager()
                            .beginTransaction();

                    final DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag("dialog_slows");
                    if (prev != null) {
                        prev.dismiss();
                        ft.remove(prev);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onSlowExit(true);
                            }
                        });
                    }
                    ft.addToBackStack(null).commit();
                } catch (final Exception n) {
                }
            }
        }, DELAY_WAIT_SLOW);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the "mm:ss" pattern, the 61 000 ms countdown fits in minutes and seconds. It is read
        // in UTC, as a local zone with a half-hour offset would shift the minutes.
        mSDF = new SimpleDateFormat("mm:ss");
        mSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Builds the board and labels with everything except the board hidden. endInit reveals them
     * once the game has been set up.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Message 1 reaches mHandler 10 000 ms later, unless onDestroyView removes it first.
        mHandler.sendEmptyMessageDelayed(1, DELAY_STEP_LAUNCH);

        GridLayout gridLayout = (GridLayout) rootView.findViewById(R.id.grid);
        mText = (TextView) rootView.findViewById(R.id.textView);
        mTextName = (TextView) rootView.findViewById(R.id.textView2);
        mTextName.setText("");
        mText.setText("");

        mTextName.setVisibility(View.INVISIBLE);
        mText.setVisibility(View.INVISIBLE);

        mTime = (TextView) rootView.findViewById(R.id.textView3);
        mExit = (Button) rootView.findViewById(R.id.button);

        mExit.setVisibility(View.GONE);
        mTime.setVisibility(View.GONE);

        mTextName.setText(String.format("%s %s %s", mName, getString(R.string.game_vs), mNameVS));
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // mGameHelper must exist before the deferred start below, because gamePreStart starts a
        // game only when it is non-null.
        mGameHelper = new GameHelper(getActivity());
        mGameHelper.setGrid(gridLayout);
        mGameHelper.setDisplayMetrics(displayMetrics);

        // Assigned before the deferred start because the game callbacks animate this view through
        // stepAnimStart.
        mTextStep = (TextView) rootView.findViewById(R.id.tv_step);

        // mIsLoad is set when startGame was called before the fragment was added.
        if (mIsLoad) {
            gamePreStart();
        }
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");

        mText.setTypeface(tf);
        mTextName.setTypeface(tf);
        mTime.setTypeface(tf);
        mExit.setTypeface(tf);
        mTextStep.setTypeface(tf);

        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSurrender();
            }
        });
        return rootView;
    }

    /**
     * Resets the start flags so a re-created view waits for a new startGame.
     * removeCallbacksAndMessages(null) drops every pending message, so no tick or message 1
     * arrives after the view is gone.
     */
    @Override
    public void onDestroyView() {
        mIsStarted = false;
        mIsAttakers = true;
        mIsLoad = false;
        mGameHelper = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Starts a networked game in which the local player owns the isAttakers side, and turns each
     * board event into turn text, board enabling and a countdown reset.
     */
    private void gameStart(final boolean isAttakers) {
        mIsStarted = true;
        mGameHelper.startGame(true, isAttakers, new GameHelper.OnMoveResult() {
            @Override
            public void nextStep(boolean isAttakersMotion, boolean first) {
                // On the first move, the side that moved is not compared: a local attacker moves
                // and a local defender waits.
                if (first) {
                    if (isAttakers) {
                        mText.setText(getString(R.string.your_move));
                        mGameHelper.enable(true);
                        mIsMyStep = true;
                    } else {
                        mText.setText(getString(R.string.opponent_move));
                        mGameHelper.enable(false);
                        mIsMyStep = false;
                    }
                } else {
                    // Example: with a local defender (isAttakers false), isAttakersMotion false
                    // gives your_move and an enabled board, while true gives opponent_move and a
                    // disabled board.
                    if (isAttakersMotion == isAttakers) {
                        mText.setText(getString(R.string.your_move));
                        mGameHelper.enable(true);
                        mIsMyStep = true;
                    } else {
                        mText.setText(getString(R.string.opponent_move));
                        mGameHelper.enable(false);
                        mIsMyStep = false;
                    }
                }
                stepAnimStart();
                // Only resets the counters to 61 s. Ticks continue only if a tick loop is already
                // running.
                setUpdateTime();
            }

            @Override
            public void endGame(boolean isWinAttakers, boolean isPrinceOnThrone, int countStep, boolean noStep) {
                mTextName.setText("");
                mDisplayName = "";
                mDisplayNameVS = "";
                if (isPrinceOnThrone) {
                    ((BaseActivity) getActivity()).unlockAchievements(R.string.achievement_one);
                }
                if (noStep) {
                    ((BaseActivity) getActivity()).addAchievements(R.string.achievement_3);
                }
                // Posts to social networks only when the winning side is the local one.
                if (mIsAttakers == isWinAttakers) {
                    SocialUtil.autoPostWin(getActivity(), isWinAttakers, mGameHelper.getAttakers(), mGameHelper.getDefenders(), ((TavleiPlayActivity) getActivity()).getSocialNetworks());
                }
                mListener.onWin(isWinAttakers, countStep);
            }

            @Override
            public void capture(boolean isAttakersDie, boolean isAttakersMotion) {
                // The side that lost a piece moves next. For a local attacker, a captured attacker
                // gives your_move, while a captured defender means the opponent moves.
                if (isAttakers) {
                    if (isAttakersDie) {
                        mText.setText(getString(R.string.captured_attakers) + '\n' + getString(R.string.your_move));
                        mGameHelper.enable(true);
                        mIsMyStep = true;
                    } else {
                        mText.setText(getString(R.string.captured_defenders) + '\n' + getString(R.string.opponent_move));
                        mGameHelper.enable(false);
                        mIsMyStep = false;
                    }
                } else {
                    if (isAttakersDie) {
                        mText.setText(getString(R.string.captured_attakers) + '\n' + getString(R.string.opponent_move));
                        mGameHelper.enable(false);
                        mIsMyStep = false;
                    } else {
                        mText.setText(getString(R.string.captured_defenders) + '\n' + getString(R.string.your_move));
                        mGameHelper.enable(true);
                        mIsMyStep = true;
                    }
                }
                stepAnimStart();
                setUpdateTime();
            }

            @Override
            public void step(boolean isAttakersMotion, int x1, int y1, int x2, int y2) {
                // Forwards each move made on this board to the Listener. Moves from the other side
                // are applied through setNetworkStep.
                mListener.onStep(isAttakersMotion, x1, y1, x2, y2);
            }

            // The only place the networked countdown loop starts: the counters reset to 61 s and
            // the first tick shows 01:00.
            @Override
            public void endInit() {
                mTextName.setText(String.format("%s %s %s", mName, getString(R.string.game_vs), mNameVS));
                mTextName.setVisibility(View.VISIBLE);
                mText.setVisibility(View.VISIBLE);
                mExit.setVisibility(View.VISIBLE);
                mTime.setVisibility(View.VISIBLE);
                setUpdateTime();
                updateTime();
            }
        });
    }

    /**
     * Resets the countdown without displaying it. updateTime must follow to show it and post the
     * next tick, unless a loop is already running.
     */
    private void setUpdateTime() {
        mDate = new Date();
        mDate.setTime((TO_MINUTE + 1) * SECOND);
        mDateLong = 0L;
    }

    public void setNetworkStep(int x1, int y1, int x2, int y2) {
        mGameHelper.step(x1, y1, x2, y2);
    }

    /**
     * Local training game: both sides play on one board, so the board is enabled every turn and
     * neither exit nor the countdown is shown. It needs onCreateView to have run, because it uses
     * mExit and mGameHelper.
     */
    public void startTwo() {
        mExit.setVisibility(View.GONE);
        mTime.setVisibility(View.GONE);

        mTextName.setText(getString(R.string.training));

        mIsStarted = true;
        mGameHelper.startGame(false, true, new GameHelper.OnMoveResult() {

            @Override
            public void nextStep(boolean isAttakersMotion, boolean first) {
                mText.setText((isAttakersMotion ? getString(R.string.game_vs_attakers) : getString(R.string.game_vs_defenders)) + ' '
                        + getString(R.string.game_vs_step));
                mGameHelper.enable(true);
                stepAnimStart();
            }

            @Override
            public void endGame(boolean isWinAttakers, boolean isPrinceOnThrone, int countStep, boolean noStep) {
                mTextName.setText("");
                mText.setText("");
                mDisplayName = "";
                mDisplayNameVS = "";
                mListener.onWin(isWinAttakers, countStep);
            }

            @Override
            public void capture(boolean isAttakersDie, boolean isAttakersMotion) {
                // Names the captured side and then, on a new line, the side to move next, each
                // taken from its own string.
                mText.setText(getString(R.string.captured)
                        + ' '
                        + (isAttakersDie ? getString(R.string.attakers)
                        : getString(R.string.defenders)) + '\n'
                        + getString(R.string.step) + ' '
                        + (isAttakersMotion ? getString(R.string.attakers2)
                        : getString(R.string.defenders2)));
                stepAnimStart();
            }

            @Override
            public void step(boolean isAttakersMotion, int x1, int y1, int x2, int y2) {
                mListener.onStep(isAttakersMotion, x1, y1, x2, y2);
            }

            @Override
            public void endInit() {
                mTextName.setVisibility(View.VISIBLE);
                mText.setVisibility(View.VISIBLE);
            }
        });
    }

    private TextView mTextStep;

    /**
     * Copies the current turn text into mTextStep and pops it up. The text grows from nothing to
     * full size around its centre while fading from 0.1 to 0.95 over 1500 ms. It then holds for
     * 750 ms and grows to 1.5 times its size while fading to 0 over 375 ms.
     */
    private void stepAnimStart() {
        mTextStep.setText(mText.getText());
        mTextStep.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 0.95f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setDuration(DURATION_ANIM_STEP);
        // fillAfter keeps the last frame, so the text stays shown during the hold and stays
        // transparent after the fade, while its visibility remains VISIBLE.
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTextStep.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.95f, 0.0f);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);

                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.addAnimation(scaleAnimation);

                        animationSet.setDuration((long) (DURATION_ANIM_STEP * 0.25f));
                        animationSet.setFillAfter(true);

                        mTextStep.startAnimation(animationSet);
                    }
                }, (long) (DURATION_ANIM_STEP * 0.5f));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTextStep.startAnimation(animationSet);
    }

    private String mDisplayName;
    private String mDisplayNameVS;

    /**
     * Entry point for a networked game. If the fragment is not added yet, mIsLoad defers the start
     * to onCreateView.
     */
    public void startGame(String displayName, String displayNameVS, boolean isAttakers) {
        mDisplayName = displayName;
        mDisplayNameVS = displayNameVS;
        mIsAttakers = isAttakers;
        if (isAdded()) {
            gamePreStart();
        } else {
            mIsLoad = true;
        }
    }

    /**
     * Builds both labels. For example, display name P with mIsAttakers true gives P followed by
     * the attakers string in brackets, and the opponent gets the defenders string. The game starts
     * here only if GameHelper already exists.
     */
    private void gamePreStart() {
        mName = mDisplayName
                + '('
                + (mIsAttakers ? getString(R.string.attakers)
                : getString(R.string.defenders)) + ')';

        mNameVS = mDisplayNameVS
                + '('
                + (mIsAttakers ? getString(R.string.defenders)
                : getString(R.string.attakers)) + ')';
        if (mGameHelper != null) {
            gameStart(mIsAttakers);
        }
    }

    private boolean mIsStarted;
    private boolean mIsLoad;

    /**
     * Restarts the countdown from 61 s and dismisses any open slows dialog.
     */
    public void repeat() {
        setUpdateTime();
        updateTime();
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();

        final DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("dialog_slows");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);
    }

    /**
     * If this is called before onCreateView, mTextName is null, the exception is dropped and the
     * display names are left unchanged.
     */
    public void clearInfoNames() {
        try {
            mTextName.setText("");
            mDisplayName = "";
            mDisplayNameVS = "";
        } catch (Exception ignor) {

        }
    }

    /**
     * Reports the same onSlowExit(true) as a slows timeout.
     */
    public void exitNoStarted() {
        mListener.onSlowExit(true);
    }

    /**
     * True from gameStart or startTwo until onDestroyView.
     */
    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Callbacks to the host. onSlowExit receives false when the local player exits the waiting
     * dialog, and true on a 30 s timeout or from exitNoStarted.
     */
    public interface Listener {
        /**
         * countStep is passed on unchanged from GameHelper's endGame.
         */
        void onWin(boolean isWinAttakers, int countStep);

        void onSurrender();

        void onSlow();

        void onRepeat();

        void onStep(boolean isAttakersMotion, int x1, int y1, int x2, int y2);

        void onSlowExit(boolean isHimSlows);
    }

    private static final long DELAY_STEP = 1000;
    /**
     * Delay of message 1 after the view is created: 10 000 ms.
     */
    private static final long DELAY_STEP_LAUNCH = 10000;
    private static final long DELAY_WAIT_STEP = DELAY_STEP * TO_MINUTE;
    /**
     * 30 000 ms, the time a slows dialog waits before it closes itself.
     */
    private static final long DELAY_WAIT_SLOW = DELAY_STEP * (TO_MINUTE / 2);
    /**
     * Length of the pop-in phase. The hold that follows is half of it (750 ms) and the fade-out a
     * quarter (375 ms).
     */
    private static final long DURATION_ANIM_STEP = 1500;
}
