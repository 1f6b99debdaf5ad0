/*
 * Builds on the exit dialog's view. It swaps the question text for the surrender one and gives
 * button1 a new click handler that reports to the host and then closes the dialog.
 */
package ru.brivivan.tavlei.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.brivivan.tavlei.R;

/**
 * Yes/no confirmation for surrendering a network game, on the exit dialog's layout. "Yes"
 * requires the host activity to implement SurrenderDialogListener.
 */
public class SurrenderDialog extends GameExitDialog {

    public static SurrenderDialog newInstance() {
        return new SurrenderDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.textView)).setText(R.string.surrender_question);
        // Set after super.onCreateView, so this listener replaces whatever GameExitDialog attached
        // to button1, since a view holds one click listener.
        v.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SurrenderDialogListener activity = (SurrenderDialogListener) getActivity();
                activity.onSurrenderDialog();
                // Dismissed only after the callback, so the host acts while the dialog is still
                // attached.
                dismiss();
            }
        });
        return v;
    }

    public interface SurrenderDialogListener {
        void onSurrenderDialog();
    }
}
