/*
 * Shows a text message with a single OK button. The text and a flag are stored in the fragment
 * arguments, so they come back if the fragment is recreated. Pressing OK dismisses the dialog, and
 * when the flag is true it first calls the host's onExitInfoDialog, which requires the activity to
 * implement InfoDialogListener. With the flag false the dialog is purely informational and needs
 * no listener.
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

public class InfoDialog extends DialogFragment {

    /**
     * With this single-argument form the flag defaults to true, so OK does notify the activity.
     */
    public static InfoDialog newInstance(String text) {
        InfoDialog f = new InfoDialog();

        Bundle args = new Bundle();
        args.putString("text", text);
        args.putBoolean("flag", true);
        f.setArguments(args);

        return f;
    }

    public static InfoDialog newInstance(String text, boolean flag) {
        InfoDialog f = new InfoDialog();

        Bundle args = new Bundle();
        args.putString("text", text);
        args.putBoolean("flag", flag);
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
        View v = inflater.inflate(R.layout.fragment_dialog_info, container, false);

        final TextView text = (TextView) v.findViewById(R.id.textView);
        ImageButton ok = (ImageButton) v.findViewById(R.id.imageButton);
        // The flag is read once, when the view is built, and captured by the click listener.
        final boolean flag = getArguments().getBoolean("flag");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    InfoDialogListener activity = (InfoDialogListener) getActivity();
                    activity.onExitInfoDialog();
                }
                dismiss();
            }
        });

        String t = getArguments().getString("text");
        text.setText(t);

        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        text.setTypeface(tf);

        return v;
    }

    /**
     * Notified on OK only when the dialog was created with the flag set to true.
     */
    public interface InfoDialogListener {
        void onExitInfoDialog();
    }
}
