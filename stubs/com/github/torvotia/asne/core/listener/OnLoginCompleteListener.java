// Stand-in for the social-network library, which is not available here (see README.md).
package com.github.torvotia.asne.core.listener;

/**
 * Stand-in for the social-network library's login listener.
 */
public interface OnLoginCompleteListener {
    void onLoginSuccess(int socialNetworkID);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
