// Stand-in for the social-network library, which is not available here (see README.md).
package com.github.torvotia.asne.core;

/**
 * Stand-in for the social-network library's error, thrown for a network id that was not added.
 */
public class SocialNetworkException extends RuntimeException {
    public SocialNetworkException(String message) {
        super(message);
    }
}
