/*
 * Shows a message in one of two modes chosen by the "slow" argument. When "slow" is true, both
 * buttons are shown: ok calls onSlowsOkDialog, and no, drawn as btn_no, calls onSlowsNoDialog.
 * When it is false, ok is hidden, the text pulses, and the remaining button, drawn as btn_exit,
 * calls onSlowsExitDialog. Every button dismisses the dialog after its callback. The listener is
 * supplied through setSlowsDialogListener rather than taken from the activity, so it must be set
 * before any button is pressed.
 */
package ru.brivivan.tavlei.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.brivivan.tavlei.R;

public class SlowsDialog extends DialogFragment {
    /**
     * Milliseconds for one fade. With REVERSE and INFINITE, the text fades from 1.0 to 0.2 in 1 s
     * and back in 1 s, so each pulse takes 2 s.
     */
    private static final long DURATION_ANIM = 1000;
    /**
     * Set from outside through setSlowsDialogListener. It is not stored in the arguments.
     */
    private SlowsDialogListener mListener;

    public static SlowsDialog newInstance(String text, boolean slow) {
        SlowsDialog f = new SlowsDialog();

        Bundle args = new Bundle();
        args.putString("text", text);
        args.putBoolean("slow", slow);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_slows, container, false);

        final TextView text = (TextView) v.findViewById(R.id.textView);
        ImageButton ok = (ImageButton) v.findViewById(R.id.imageButton);
        ImageButton no = (ImageButton) v.findViewById(R.id.imageButton2);

        // The same "no" button is reused in both modes, with its image and callback swapped by
        // this branch.
        boolean isSlow = getArguments().getBoolean("slow");
        if (isSlow) {
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSlowsOkDialog();
                    dismiss();
                }
            });
            no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSlowsNoDialog();
                    dismiss();
                }
            });
            no.setImageResource(R.drawable.btn_no);
        } else {

            // The pulse repeats until the view goes away, because nothing cancels it.
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.2f);
            alphaAnimation1.setDuration(DURATION_ANIM);
            alphaAnimation1.setRepeatMode(Animation.REVERSE);
            alphaAnimation1.setRepeatCount(Animation.INFINITE);

            text.startAnimation(alphaAnimation1);

            // GONE removes the ok button from layout, leaving only the exit button.
            ok.setVisibility(View.GONE);
            no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   mListener.onSlowsExitDialog();
                    dismiss();
                }
            });
            no.setImageResource(R.drawable.btn_exit);
        }

        String t = getArguments().getString("text");
        text.setText(t);

        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        text.setTypeface(tf);

        return v;
    }

    /**
     * Must be called before the dialog is shown, because every button click dereferences
     * mListener.
     */
    public void setSlowsDialogListener(SlowsDialogListener slowsDialogListener) {
        mListener = slowsDialogListener;
    }

    public interface SlowsDialogListener {
        void onSlowsExitDialog();
        void onSlowsNoDialog();
        void onSlowsOkDialog();
    }
}
