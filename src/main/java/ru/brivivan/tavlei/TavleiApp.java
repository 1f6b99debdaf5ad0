package ru.brivivan.tavlei;

import android.app.Application;

import org.solovyev.android.checkout.Sku;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the store told about the products: BaseActivityPurchase fills these fields.
 */
public class TavleiApp extends Application {
    /**
     * True once the no-ads product is owned.
     */
    public static boolean noAds;
    /**
     * The store's no-ads product, null until loaded.
     */
    public static Sku noAdsSku;
    private static final List<Sku> sSkuList = new ArrayList<>();

    /**
     * The donation products, in the store's order.
     */
    public static List<Sku> getSkuList() {
        return sSkuList;
    }
}
