/*
 * Shows the about and options dialog: it inflates its layout, applies the asset font, loads four
 * boolean options from the "opt" preferences into checkboxes, tracks their changes in fields
 * through onCheckedChanged, and writes them back in onDestroyView. The VK, FB and TW buttons show
 * connection state by alpha, 1 when connected and 0.4 otherwise, and setSocialOptions reads those
 * alphas to enable or disable the three posting checkboxes. The host activity is cast to
 * TavleiPlayActivity, BaseActivity and MainMenuFragment.Listener, so it must be all three. The
 * public setters let the activity refresh the dialog after a login or logout.
 */
package ru.brivivan.tavlei.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vk.sdk.VKSdk;

import ru.brivivan.tavlei.BaseActivity;
import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.TavleiPlayActivity;
import ru.brivivan.tavlei.fragment.MainMenuFragment;
import ru.brivivan.tavlei.utils.AdsUtils;
import ru.brivivan.tavlei.utils.PurchaseUtils;

public class AboutDialog extends DialogFragment implements OnCheckedChangeListener {
    /**
     * The alpha of these three buttons doubles as the connection state that setSocialOptions
     * reads.
     */
    private ImageButton mBtnVK;
    private ImageButton mBtnFB;
    private ImageButton mBtnTW;

    private View mView;
    private CheckBox mAutoPostWin;
    private CheckBox mAutoPostAchiv;
    private CheckBox mAutoStatus;
    private CheckBox mSoundOptions;
    /**
     * These four fields mirror the checkboxes. A click only updates the field, and preferences are
     * written once in onDestroyView.
     */
    private boolean mIsAutoPostWin;
    private boolean mIsAutoPostAchiv;
    private boolean mIsAutoStatus;
    private boolean mIsSound;
    private Button mSignOutBtn;

    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every widget lookup below goes through mView, which setAds also reuses later.
        mView = inflater.inflate(R.layout.fragment_dialog_about, container, true);

        ImageButton yes = (ImageButton) mView.findViewById(R.id.button1);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TextView textView = (TextView) mView.findViewById(R.id.textView);
        TextView textView2 = (TextView) mView.findViewById(R.id.textView2);
        TextView textView3 = (TextView) mView.findViewById(R.id.textViewText);
        TextView textViewAccount = (TextView) mView.findViewById(R.id.textViewSnap);

        mAutoPostWin = (CheckBox) mView.findViewById(R.id.cbAutoPostWin);
        mAutoPostAchiv = (CheckBox) mView.findViewById(R.id.cbAutoPostAchiv);
        mAutoStatus = (CheckBox) mView.findViewById(R.id.cbAutoStatus);
        mSignOutBtn = (Button)mView.findViewById(R.id.sign_out_button);

        mSoundOptions = (CheckBox) mView.findViewById(R.id.sound_option);

        // The font is loaded from the "font.ttf" asset on every view creation and applied to each
        // text widget and checkbox.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        textView.setTypeface(tf);
        textView2.setTypeface(tf);
        textView3.setTypeface(tf);
        textViewAccount.setTypeface(tf);
        mAutoPostWin.setTypeface(tf);
        mAutoPostAchiv.setTypeface(tf);
        mAutoStatus.setTypeface(tf);
        mSoundOptions.setTypeface(tf);

        // The donation and ads sections live inside this same view and are given the same font.
        PurchaseUtils.setupDonate(getActivity(), mView, tf);

        AdsUtils.setup(getActivity(), mView, tf);

        // Each key defaults to true when it is absent, so on first run every option starts
        // checked.
        SharedPreferences sp = getActivity().getSharedPreferences("opt", Context.MODE_PRIVATE);
        mIsAutoPostWin = sp.getBoolean("auto_post_win", true);
        mIsAutoPostAchiv = sp.getBoolean("auto_post_achiv", true);

        mIsAutoStatus = sp.getBoolean("auto_status", true);
        mIsSound = sp.getBoolean("sound_opt", true);

        // The box is checked before the listener is attached, so restoring the saved value fires
        // no onCheckedChanged and does not call changeSound.
        mSoundOptions.setChecked(mIsSound);
        mSoundOptions.setOnCheckedChangeListener(this);

        mAutoPostWin.setChecked(mIsAutoPostWin);
        mAutoPostAchiv.setChecked(mIsAutoPostAchiv);
        mAutoStatus.setChecked(mIsAutoStatus);
        mAutoPostWin.setOnCheckedChangeListener(this);
        mAutoPostAchiv.setOnCheckedChangeListener(this);
        mAutoStatus.setOnCheckedChangeListener(this);

        // Appends the installed versionName to the label. If the package lookup fails, only the
        // label is shown.
        try {
            textView.setText(getString(R.string.app_version) + " "
                    + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            textView.setText(getString(R.string.app_version));
        }

        mBtnVK = (ImageButton) mView.findViewById(R.id.imageButton3);
        mBtnFB = (ImageButton) mView.findViewById(R.id.imageButton5);
        mBtnTW = (ImageButton) mView.findViewById(R.id.imageButton6);
        // All three buttons start dimmed. setVKText, setTWStatus and setFBStatus then raise each
        // one to 1 if connected, and each of them reruns setSocialOptions.
        mBtnVK.setAlpha(0.4f);
        mBtnFB.setAlpha(0.4f);
        mBtnTW.setAlpha(0.4f);
        setVKText();
        setListener();
        setTWStatus(((TavleiPlayActivity) getActivity()).isTW());
        setFBStatus(((TavleiPlayActivity) getActivity()).isFB());
        setGoogleSignOut();

        return mView;
    }

    /**
     * VK is toggled directly through VKSdk, while the FB and TW clicks are handed to the activity.
     */
    private void setListener() {
        mBtnVK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logout, setVKText redims the button and calls setSocialOptions again, so
                // the checkbox state matches the new alpha.
                if (VKSdk.isLoggedIn()) {
                    VKSdk.logout();
                    setSocialOptions();
                    setVKText();
                    ((TavleiPlayActivity) getActivity()).socialLogout(5);

                } else {
                    // The button keeps its dimmed alpha here and changes only when setVKText runs
                    // again.
                    VKSdk.authorize(TavleiPlayActivity.SCOPE, true, false);
                }
            }
        });
        mBtnFB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TavleiPlayActivity) getActivity()).clickAboutFB();
            }
        });
        mBtnTW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TavleiPlayActivity) getActivity()).clickAboutTW();
            }
        });
    }

    /**
     * Shows the sign-out button and wires its click only while the activity reports a sign-in;
     * otherwise the button is removed from layout with GONE.
     */
    public void setGoogleSignOut() {
        if (((TavleiPlayActivity) getActivity()).isSignIn()) {
            mSignOutBtn.setVisibility(View.VISIBLE);

            mSignOutBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gpSignOut();
                }
            });
        } else {
            mSignOutBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the button first so it cannot be pressed twice, then hands the sign-out to the
     * activity.
     */
    private void gpSignOut(){
        mSignOutBtn.setVisibility(View.GONE);

       MainMenuFragment.Listener activity = (MainMenuFragment.Listener) getActivity();
       activity.onSignOutButtonClicked();

    }


    /**
     * The posting options are disabled only when none of the three buttons is at alpha 1. For
     * example, VK at 1 with FB and TW at 0.4 enables them. The exact float comparison matches
     * because these alphas are only ever set to 1f or 0.4f.
     */
    public void setSocialOptions() {
        if (mBtnVK.getAlpha() != 1f && mBtnFB.getAlpha() != 1f && mBtnTW.getAlpha() != 1f) {

            mAutoPostWin.setEnabled(false);
            mAutoPostAchiv.setEnabled(false);
            mAutoStatus.setEnabled(false);
        } else {
            mAutoPostWin.setEnabled(true);
            mAutoPostAchiv.setEnabled(true);
            mAutoStatus.setEnabled(true);
        }

    }

    /**
     * Saves the field values rather than reading the checkboxes. apply() writes asynchronously,
     * and this runs before super tears the view down.
     */
    @Override
    public void onDestroyView() {
        SharedPreferences sp = getActivity().getSharedPreferences("opt", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("auto_post_win", mIsAutoPostWin);
        ed.putBoolean("auto_post_achiv", mIsAutoPostAchiv);
        ed.putBoolean("auto_status", mIsAutoStatus);
        ed.putBoolean("sound_opt", mIsSound);
        ed.apply();
        super.onDestroyView();
    }

    public void setVKText() {
        if (VKSdk.isLoggedIn()) {
            mBtnVK.setAlpha(1f);

        } else {
            mBtnVK.setAlpha(0.4f);
        }
        setSocialOptions();
    }

    /**
     * Dispatches on the view id. Only the sound option takes effect at once through changeSound;
     * the posting options wait for the save in onDestroyView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cbAutoPostWin) {
            mIsAutoPostWin = isChecked;
        } else if (buttonView.getId() == R.id.cbAutoPostAchiv) {
            mIsAutoPostAchiv = isChecked;
        } else if (buttonView.getId() == R.id.cbAutoStatus) {
            mIsAutoStatus = isChecked;
        } else if (buttonView.getId() == R.id.sound_option) {
            mIsSound = isChecked;
            ((BaseActivity) getActivity()).changeSound(mIsSound);
        }
    }

    /**
     * Lets the activity re-run the ads visibility check on the already inflated view.
     */
    public void setAds() {
        AdsUtils.setVisible(getActivity(), mView);
    }

    /**
     * When visible is true, the FB account counts as connected and its button is drawn at full
     * alpha.
     */
    public void setFBStatus(boolean visible) {
        if (visible) {
            mBtnFB.setAlpha(1f);

        } else {
            mBtnFB.setAlpha(0.4f);
        }
        setSocialOptions();
    }

    public void setTWStatus(boolean visible) {
        if (visible) {
            mBtnTW.setAlpha(1f);

        } else {
            mBtnTW.setAlpha(0.4f);
        }
        setSocialOptions();
    }
}
