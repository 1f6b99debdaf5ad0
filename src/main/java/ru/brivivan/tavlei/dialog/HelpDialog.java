/*
 * An InfoDialog whose text is replaced by the rules string. newInstance passes "flag" as false, as
 * the other info dialogs do.
 */
package ru.brivivan.tavlei.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.TavleiPlayActivity;

/**
 * The rules of the game with an OK button. Showing it stops the menu's help animation.
 */
public class HelpDialog extends InfoDialog {

    public static HelpDialog newInstance() {
        HelpDialog f = new HelpDialog();

        Bundle args = new Bundle();
        args.putBoolean("flag", false);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the text is set, the host's help animation is stopped. This requires the host to
        // be a TavleiPlayActivity, or the cast throws ClassCastException.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.textView)).setText(R.string.help_text);
        ((TavleiPlayActivity) getActivity()).stopHelpAnimation();
        return v;
    }
}
