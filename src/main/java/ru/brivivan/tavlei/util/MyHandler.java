/*
 * Relays messages to a GameFragment that it holds only weakly, so a queued message does not keep a
 * discarded fragment alive. A message with what 0 triggers updateTime. Any other value calls
 * exitNoStarted, but only while the game has not started. Both require the fragment to still exist
 * and be added.
 */
package ru.brivivan.tavlei.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import ru.brivivan.tavlei.fragment.GameFragment;

public class MyHandler extends Handler {

    private final WeakReference<GameFragment> mFragment;

    public MyHandler(GameFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        GameFragment fragment = mFragment.get();
        if (msg.what == 0){

        if (fragment != null && fragment.isAdded()) fragment.updateTime();}
        else{
            if (fragment != null && fragment.isAdded() && !fragment.isStarted()) fragment.exitNoStarted();
        }
    }
}
