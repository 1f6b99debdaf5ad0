package ru.brivivan.tavlei.dialog;

import android.os.Bundle;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().putString("text", getString(R.string.connection_error));
    }
}
