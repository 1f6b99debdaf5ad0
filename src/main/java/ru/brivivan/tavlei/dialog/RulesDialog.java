/*
 * Offers to show the game rules with yes and no buttons. Yes dismisses the dialog and then calls
 * the host's onShowRules; no only dismisses it. The activity is cast to RulesDialogListener only
 * when yes is pressed, so it must implement that interface. Unlike the exit dialog, the dismiss
 * here comes before the callback.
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

public class RulesDialog extends DialogFragment {

    public static RulesDialog newInstance() {
        return new RulesDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_rules, container, true);

        ImageButton yes = (ImageButton) v.findViewById(R.id.button1);
        ImageButton no = (ImageButton) v.findViewById(R.id.button2);

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity is told to show the rules.
                dismiss();
                RulesDialogListener activity = (RulesDialogListener) getActivity();
                activity.onShowRules();
            }
        });
        TextView textView = (TextView) v.findViewById(R.id.textView);

        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        // Only the prompt text uses the asset font; both answers are image buttons.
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
     * Implemented by the activity to open the rules when the player agrees.
     */
    public interface RulesDialogListener {
        void onShowRules();
    }
}
