// Stand-in for the Checkout billing library, which is not available here (see README.md).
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
