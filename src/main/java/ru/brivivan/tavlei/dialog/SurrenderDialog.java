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

/**
 * Yes/no confirmation for surrendering a network game. "Yes" requires the host activity to
 * implement SurrenderDialogListener.
 */
public class SurrenderDialog extends DialogFragment {

    public static SurrenderDialog newInstance() {
        return new SurrenderDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_surrender, container, false);

        ImageButton yes = (ImageButton) v.findViewById(R.id.button1);
        ImageButton no = (ImageButton) v.findViewById(R.id.button2);

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SurrenderDialogListener activity = (SurrenderDialogListener) getActivity();
                activity.onSurrenderDialog();
                dismiss();
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView textView = (TextView) v.findViewById(R.id.textView);
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font.ttf"));

        return v;
    }

    public interface SurrenderDialogListener {
        void onSurrenderDialog();
    }
}
