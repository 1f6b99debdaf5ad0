// Stand-in for the Checkout billing library, which is not available here (see README.md).
package org.solovyev.android.checkout;

/**
 * Stand-in for the billing library's request listener.
 */
public interface RequestListener<R> {
    void onSuccess(R result);

    void onError(int response, Exception e);
}
