/*
 * A plain fragment that inflates the wait layout and sets its text in the asset font font.ttf.
 * newInstance takes no arguments, so no state is passed or restored.
 */
package ru.brivivan.tavlei.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.brivivan.tavlei.R;

/**
 * Shown while a room forms: a text and a progress indicator.
 */
public class WaitFragment extends Fragment {

    public static WaitFragment newInstance() {
        return new WaitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wait, container, false);
        TextView text = (TextView) v.findViewById(R.id.textView);
        // The typeface is created from assets each time the view is built.
        text.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font.ttf"));
        return v;
    }
}
