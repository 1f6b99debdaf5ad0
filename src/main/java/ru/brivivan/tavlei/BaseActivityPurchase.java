/*
 * Connects the activity to the store through the Checkout library. onCreate binds a Checkout to
 * this activity and loads the four product ids. On success it rebuilds TavleiApp's shared lists,
 * keeping the no-ads product apart together with its owned flag. onPurchaseDialog, the
 * PurchaseDialogListener callback, starts a buy flow on the same Checkout, so it relies on
 * onCreate having run first. Errors from either request are only logged with the store's response
 * code.
 */
package ru.brivivan.tavlei;

import android.os.Bundle;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

import java.util.Arrays;
import java.util.List;

import ru.brivivan.tavlei.util.Logger;
import ru.brivivan.tavlei.utils.AdsUtils;
import ru.brivivan.tavlei.utils.PurchaseUtils;

/**
 * Adds the store: on create it loads the products and what is owned into TavleiApp, and it runs
 * the purchases chosen in the about dialog.
 */
public abstract class BaseActivityPurchase extends BaseActivity implements PurchaseUtils.PurchaseDialogListener {
    /**
     * Ids asked of the store. On load the no-ads id is split off, and every other returned product
     * becomes a donation entry.
     */
    private static final List<String> SKU_IDS = Arrays.asList(AdsUtils.NO_ADS, "donate_1", "donate_2", "donate_3");
    private Checkout mCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckout = Checkout.forActivity(this);
        mCheckout.loadInventory(SKU_IDS, new RequestListener<Inventory>() {
            @Override
            public void onSuccess(Inventory inventory) {
                // Cleared first, so a repeated load does not list each donation twice.
                TavleiApp.getSkuList().clear();
                for (Sku sku : inventory.getSkus()) {
                    if (sku.id.equals(AdsUtils.NO_ADS)) {
                        TavleiApp.noAdsSku = sku;
                        TavleiApp.noAds = inventory.isPurchased(sku);
                    } else {
                        TavleiApp.getSkuList().add(sku);
                    }
                }
            }

            @Override
            public void onError(int response, Exception e) {
                Logger.debug("inventory " + response);
            }
        });
    }

    @Override
    public void onPurchaseDialog(final Sku sku) {
        mCheckout.startPurchaseFlow(sku, new RequestListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Bought no-ads: the about dialog hides its item and no interstitial shows again.
                if (sku.id.equals(AdsUtils.NO_ADS)) {
                    TavleiApp.noAds = true;
                    AdsUtils.visibleAds(BaseActivityPurchase.this);
                }
            }

            @Override
            public void onError(int response, Exception e) {
                Logger.debug("purchase " + response);
            }
        });
    }
}
