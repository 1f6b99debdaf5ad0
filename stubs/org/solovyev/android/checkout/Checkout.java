// Stand-in for the Checkout billing library, which is not available here (see README.md).
package org.solovyev.android.checkout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the billing library's checkout. It keeps its own small product list and answers
 * unpaid: nothing is owned and every purchase fails, unless a test has marked that product paid
 * with markPaid, which lets one purchase of it go through. Answers come on the main looper.
 */
public class Checkout {
    /**
     * The store's answer when the payment does not go through.
     */
    public static final int RESPONSE_NOT_PAID = 1;

    private static final List<Sku> PRODUCTS = Arrays.asList(
            new Sku("no_ads", "99 руб.", "Отключить рекламу"),
            new Sku("donate_1", "33 руб.", "Поддержать: кружка мёда"),
            new Sku("donate_2", "99 руб.", "Поддержать: бочка мёда"),
            new Sku("donate_3", "299 руб.", "Поддержать: княжеский пир"));
    private static final Set<String> sPaid = new HashSet<>();
    /**
     * What this checkout has bought; a new checkout starts with nothing owned.
     */
    private final Set<String> mOwned = new HashSet<>();

    public static Checkout forActivity(Activity activity) {
        return new Checkout();
    }

    /**
     * Lets the next purchase of the product go through. Only tests call this.
     */
    public static void markPaid(String skuId) {
        sPaid.add(skuId);
    }

    public void loadInventory(List<String> skuIds, final RequestListener<Inventory> listener) {
        final List<Sku> skus = new ArrayList<>();
        for (Sku sku : PRODUCTS) {
            if (skuIds.contains(sku.id)) skus.add(sku);
        }
        final Set<String> owned = new HashSet<>(mOwned);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new Inventory(skus, owned));
            }
        });
    }

    public void startPurchaseFlow(final Sku sku, final RequestListener<Purchase> listener) {
        final boolean paid = sPaid.remove(sku.id);
        if (paid) mOwned.add(sku.id);
        post(new Runnable() {
            @Override
            public void run() {
                if (paid) listener.onSuccess(new Purchase(sku.id));
                else listener.onError(RESPONSE_NOT_PAID, new Exception("not paid"));
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
