package org.solovyev.android.checkout;

/**
 * Stand-in for the billing library's purchase of one product.
 */
public class Purchase {
    public final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }
}
