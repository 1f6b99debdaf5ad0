/*
 * Turns a donate label into a purchase menu. setupDonate sets the typeface and a click listener.
 * Each click logs an analytics event, builds a dialog with one row per Sku from
 * TavleiApp.getSkuList(), and sends the chosen Sku to the activity through the nested
 * PurchaseDialogListener interface, which the calling activity must implement.
 */
package ru.brivivan.tavlei.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.solovyev.android.checkout.Sku;

import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.TavleiApp;
import ru.brivivan.tavlei.util.Logger;

public class PurchaseUtils {
  public static void setupDonate(final Activity act, View v, Typeface typeface) {
    TextView tvDonate = (TextView) v.findViewById(R.id.tv_donate);
    tvDonate.setTypeface(typeface);
    tvDonate.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EasyTracker.getInstance(act)
            .send(MapBuilder.createEvent("PURCHASE", "PURCHASE_DONATE", "PURCHASE_DONATE_CLICK",
                null).build());

        AlertDialog.Builder builder =
            new AlertDialog.Builder(new ContextThemeWrapper(act,
                android.R.style.Theme_DeviceDefault_Light_Dialog));
        // Rows are built from the list at click time, so Skus added after setup still appear. With
        // an empty list, the dialog shows only its title.
        String[] strings = new String[TavleiApp.getSkuList().size()];
        int i = 0;
        for (Sku sku : TavleiApp.getSkuList()) {
          // Each row is the description, a newline, then the price; a Sku with description D and
          // price P gives "D\nP".
          strings[i] = sku.description + "\n" + sku.price;
          i++;
        }
        builder.setTitle(R.string.donate).setItems(strings, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // The 'which' argument contains the index position
            // of the selected item
            Logger.debug("onClick " + which);
            // which is the row index, and rows follow list order. Tapping the second row (which =
            // 1) selects getSkuList().get(1), and that Sku's id is appended to the event label.
            EasyTracker.getInstance(act)
                .send(MapBuilder.createEvent("PURCHASE", "PURCHASE_DONATE",
                    "PURCHASE_DONATE_CLICK_" + TavleiApp.getSkuList().get(which).id, null).build());
            // Throws ClassCastException here if act doesn't implement PurchaseDialogListener.
            PurchaseDialogListener activity = (PurchaseDialogListener) act;
            activity.onPurchaseDialog(TavleiApp.getSkuList().get(which));
          }
        });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }

  /**
   * Implemented by the hosting activity. It receives the Sku chosen in the donate dialog, or the
   * no-ads Sku from AdsUtils.
   */
  public interface PurchaseDialogListener {
    void onPurchaseDialog(Sku sku);
  }
}
