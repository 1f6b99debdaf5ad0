// Stand-in for the social-network library, which is not available here (see README.md).
package com.github.torvotia.asne.core;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the social-network library's manager: a support Fragment holding networks by id.
 */
public class SocialNetworkManager extends Fragment {
    private final Map<Integer, SocialNetwork> mNetworks = new HashMap<>();

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        mNetworks.put(socialNetwork.getID(), socialNetwork);
    }

    public SocialNetwork getSocialNetwork(int id) throws SocialNetworkException {
        SocialNetwork network = mNetworks.get(id);
        if (network == null) throw new SocialNetworkException("Social network with id = " + id + " not found");
        return network;
    }
}
