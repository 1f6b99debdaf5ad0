/*
 * Reuses InfoDialog's view and replaces only its text with the connection-error string.
 * newInstance passes the boolean argument "flag" as false to the parent dialog.
 */
package ru.brivivan.tavlei.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.brivivan.tavlei.R;

/**
 * Tells that the connection to the game services failed; OK only closes it.
 */
public class ErrorDialog extends InfoDialog {

    public static ErrorDialog newInstance() {
        ErrorDialog f = new ErrorDialog();

        Bundle args = new Bundle();
        args.putBoolean("flag", false);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view, so its layout must contain R.id.textView for the text swap.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.textView)).setText(R.string.connection_error);
        return v;
    }
}
