/*
 * Announces the end of a game: it picks a result text, records achievements through BaseActivity,
 * and animates the text and image. The three constructor flags go into the arguments and are read
 * back into fields in onCreate, before onCreateView uses them. If the player cancels the dialog,
 * the host is notified through DismissDialogListener.onFinishDialog, so the activity must
 * implement that interface. The achievements are added each time the view is created.
 */
package ru.brivivan.tavlei.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivivan.tavlei.BaseActivity;
import ru.brivivan.tavlei.R;

public class WinDialog extends DialogFragment {
    /**
     * Length in milliseconds of both the text entrance and the image fade.
     */
    public static final int DURATION = 1700;
    /**
     * These fields are filled from the arguments in onCreate. The third constructor argument,
     * stored under "game", becomes mIsAttakers.
     */
    private boolean mOneMode;
    private boolean mIsWinAttakers;
    private boolean mIsAttakers;

    public static WinDialog newInstance(boolean oneMode, boolean isWinAttakers, boolean isViking) {
        WinDialog f = new WinDialog();

        Bundle args = new Bundle();
        args.putBoolean("mode", oneMode);
        args.putBoolean("win", isWinAttakers);
        args.putBoolean("game", isViking);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOneMode = getArguments().getBoolean("mode");
        mIsWinAttakers = getArguments().getBoolean("win");
        mIsAttakers = getArguments().getBoolean("game");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
    }

    /**
     * Runs when the dialog is cancelled by back or an outside touch, and tells the activity the
     * result screen is finished.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        DismissDialogListener activity = (DismissDialogListener) getActivity();
        activity.onFinishDialog();
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_win, container, false);

        final TextView text = (TextView) v.findViewById(R.id.textView);
        ImageView img = (ImageView) v.findViewById(R.id.imageView);
        // In this mode the text names the winning side, and the nouble achievements are added
        // whichever side won.
        if (mOneMode) {
            ((BaseActivity) getActivity()).addAchievements(
                    R.string.achievement_nouble, R.string.achievement_nouble10, R.string.achievement_nouble100);
            if (mIsWinAttakers) {
                text.setText(getString(R.string.win_dialog_win_attakers));
            } else {
                text.setText(getString(R.string.win_dialog_win_defenders));
            }
        } else {

            // The player won when the winning side equals the player's side. For example, win true
            // with game true shows the win text and adds the attacker achievements, true with
            // false shows the loss text, and false with false shows the win text with the defender
            // achievements. Achievements are added only on a win.
            if (mIsWinAttakers) {
                if (mIsAttakers) {
                    text.setText(getString(R.string.win_dialog_win));
                    ((BaseActivity) getActivity()).addAchievements(
                            R.string.achievement_att1,
                            R.string.achievement_att2,
                            R.string.achievement_att3,
                            R.string.achievement_att4);
                } else {
                    text.setText(getString(R.string.win_dialog_verlust));
                }
            } else {
                if (mIsAttakers) {
                    text.setText(getString(R.string.win_dialog_verlust));
                } else {
                    text.setText(getString(R.string.win_dialog_win));
                    ((BaseActivity) getActivity()).addAchievements(
                            R.string.achievement_def1,
                            R.string.achievement_def2,
                            R.string.achievement_def3,
                            R.string.achievement_def4);
                }
            }

        }
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        text.setTypeface(tf);
        // fillAfter keeps the image at 0.6 alpha once the fade ends, instead of snapping back to
        // full opacity.
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.6f);
        alphaAnimation1.setDuration(DURATION);
        alphaAnimation1.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);


        // Grows the text from zero to full size around its own center, since both pivots are 0.5
        // relative to the view.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);


        // The set's setDuration applies DURATION to both children, so the fade from 0.2 and the
        // scale run together for 1700 ms.
        AnimationSet animationSet = new AnimationSet(false);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(DURATION);

        text.startAnimation(animationSet);

        img.startAnimation(alphaAnimation1);

        return v;
    }

    public interface DismissDialogListener {
        void onFinishDialog();
    }

}
