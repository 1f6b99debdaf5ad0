// Stand-in for the Checkout billing library, which is not available here (see README.md).
package org.solovyev.android.checkout;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for the billing library's inventory: the products asked for, in the store's order,
 * and which of them are owned.
 */
public class Inventory {
    private final List<Sku> mSkus;
    private final Set<String> mOwned;

    Inventory(List<Sku> skus, Set<String> owned) {
        mSkus = skus;
        mOwned = owned;
    }

    public List<Sku> getSkus() {
        return mSkus;
    }

    public boolean isPurchased(Sku sku) {
        return mOwned.contains(sku.id);
    }
}
