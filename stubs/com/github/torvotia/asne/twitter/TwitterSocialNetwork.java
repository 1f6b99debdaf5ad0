// Stand-in for the social-network library, which is not available here (see README.md).
package com.github.torvotia.asne.twitter;

import android.support.v4.app.Fragment;

import com.github.torvotia.asne.core.SocialNetwork;

/**
 * Stand-in for the social-network library's Twitter network, id 1.
 */
public class TwitterSocialNetwork extends SocialNetwork {
    public static final int ID = 1;

    public TwitterSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret) {
        super(ID);
    }
}
