/*
 * Controls the no-ads purchase label that a screen includes under R.id.tv_no_ads, based on two
 * static fields of TavleiApp: the no-ads Sku and the flag saying it has been bought. A click on
 * the label logs an analytics event and hands the Sku to the activity through
 * PurchaseUtils.PurchaseDialogListener. visibleAds asks an open AboutDialog to refresh its own ads
 * display.
 */
package ru.brivivan.tavlei.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.TavleiApp;
import ru.brivivan.tavlei.dialog.AboutDialog;

public class AdsUtils {
  public static final String NO_ADS = "no_ads";

  /**
   * There are three cases. With no Sku loaded, the label shows but has no click listener; once
   * bought, it is hidden; otherwise it shows and starts the purchase. act must implement
   * PurchaseUtils.PurchaseDialogListener, or a click throws ClassCastException.
   */
  public static void setup(final Activity act, View v, Typeface typeface) {
    TextView tvNoAds = (TextView) v.findViewById(R.id.tv_no_ads);
    tvNoAds.setTypeface(typeface);
    if (TavleiApp.noAdsSku == null) {
      tvNoAds.setVisibility(View.VISIBLE);
    } else {
      if (TavleiApp.noAds) {
        tvNoAds.setVisibility(View.GONE);
      } else {
        tvNoAds.setVisibility(View.VISIBLE);

        tvNoAds.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The Sku is read again at click time, so a click does nothing if the Sku was cleared
            // after setup.
            if (TavleiApp.noAdsSku != null) {
              EasyTracker.getInstance(act)
                  .send(MapBuilder.createEvent("PURCHASE", "PURCHASE_ADS", "PURCHASE_ADS_CLICK",
                      null).build());
              PurchaseUtils.PurchaseDialogListener activity = (PurchaseUtils.PurchaseDialogListener) act;
              activity.onPurchaseDialog(TavleiApp.noAdsSku);
            }
          }
        });
      }
    }
  }

  public static void visibleAds(FragmentActivity act) {

    // Looked up by the tag "dialog_about". It is null when that dialog isn't in the fragment
    // manager, and then nothing happens.
    AboutDialog aboutDialog =
        (AboutDialog) act.getSupportFragmentManager().findFragmentByTag("dialog_about");
    if (aboutDialog != null) {
      aboutDialog.setAds();
    }
  }

  public static void setVisible(Activity act, View view) {
    TextView tvNoAds = (TextView) view.findViewById(R.id.tv_no_ads);
    tvNoAds.setVisibility(View.GONE);
  }
}
