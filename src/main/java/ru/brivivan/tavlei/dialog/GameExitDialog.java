/*
 * Asks the player to confirm leaving the game with a yes and a no button. Yes calls the host
 * activity's onExitDialog and then dismisses the dialog; no only dismisses it. The activity is
 * cast to ExitDialogListener at click time, so a host that does not implement it fails only when
 * yes is pressed. Back or an outside touch cancels the dialog without a callback.
 */
package ru.brivivan.tavlei.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.brivivan.tavlei.R;

public class GameExitDialog extends DialogFragment {

    public static GameExitDialog newInstance() {
        return new GameExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_exit, container, true);


        ImageButton yes = (ImageButton) v.findViewById(R.id.button1);
        ImageButton no = (ImageButton) v.findViewById(R.id.button2);

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss(), so the activity acts while the dialog is
                // still attached.
                ExitDialogListener activity = (ExitDialogListener) getActivity();
                activity.onExitDialog();
                dismiss();
            }
        });
        TextView textView = (TextView) v.findViewById(R.id.textView);



        // Only the prompt text gets the asset font, because both buttons are images.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        textView.setTypeface(tf);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return v;
    }

    /**
     * Must be implemented by any activity that shows this dialog.
     */
    public interface ExitDialogListener {
        void onExitDialog();
    }
}
