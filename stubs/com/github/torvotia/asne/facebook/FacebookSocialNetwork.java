// Stand-in for the social-network library, which is not available here (see README.md).
package com.github.torvotia.asne.facebook;

import android.support.v4.app.Fragment;

import com.github.torvotia.asne.core.SocialNetwork;

import java.util.List;

/**
 * Stand-in for the social-network library's Facebook network, id 4.
 */
public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 4;

    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
        super(ID);
    }
}
