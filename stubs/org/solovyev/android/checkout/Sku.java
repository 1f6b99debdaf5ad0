// Stand-in for the Checkout billing library, which is not available here (see README.md).
package org.solovyev.android.checkout;

/**
 * Stand-in for the billing library's product.
 */
public class Sku {
    public final String id;
    public final String price;
    public final String description;

    Sku(String id, String price, String description) {
        this.id = id;
        this.price = price;
        this.description = description;
    }
}
