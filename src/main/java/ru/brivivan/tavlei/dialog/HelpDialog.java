package ru.brivivan.tavlei.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.TavleiPlayActivity;

/**
 * The rules of the game with an OK button. Showing it stops the menu's help animation.
 */
public class HelpDialog extends DialogFragment {

    public static HelpDialog newInstance() {
        return new HelpDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_help, container, false);

        v.findViewById(R.id.imageButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView text = (TextView) v.findViewById(R.id.textView);
        text.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font.ttf"));

        ((TavleiPlayActivity) getActivity()).stopHelpAnimation();
        return v;
    }
}
