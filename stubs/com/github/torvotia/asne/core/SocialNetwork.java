// Stand-in for the social-network library, which is not available here (see README.md).
package com.github.torvotia.asne.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.github.torvotia.asne.core.listener.OnLoginCompleteListener;
import com.github.torvotia.asne.core.listener.OnPostingCompleteListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the social-network library's network: login connects at once, posts are kept and
 * reported successful on the main looper.
 */
public abstract class SocialNetwork {
    private final int mId;
    private boolean mConnected;
    /**
     * Posts come from worker threads too.
     */
    private final List<String> mPosts = new CopyOnWriteArrayList<>();

    protected SocialNetwork(int id) {
        mId = id;
    }

    public int getID() {
        return mId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void requestLogin(final OnLoginCompleteListener listener) {
        mConnected = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(mId);
            }
        });
    }

    public void logout() {
        mConnected = false;
    }

    public List<String> getPosts() {
        return mPosts;
    }

    public void requestPostMessage(String message, OnPostingCompleteListener listener) {
        keep(message, listener);
    }

    /**
     * The real network uploads the photo; here only its file name is appended to the kept text,
     * and for links only the bundle's "link" string.
     */
    public void requestPostPhoto(File photo, String message, OnPostingCompleteListener listener) {
        keep(message + " [" + photo.getName() + "]", listener);
    }

    public void requestPostLink(Bundle bundle, String message, OnPostingCompleteListener listener) {
        keep(message + " " + bundle.getString("link"), listener);
    }

    private void keep(String post, final OnPostingCompleteListener listener) {
        mPosts.add(post);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPostSuccessfully(mId);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
