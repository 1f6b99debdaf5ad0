package ru.brivivan.tavlei;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.brivivan.tavlei.fragment.MainMenuFragment;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMenu() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ru.brivivan.tavlei", TavleiPlayActivity.class.getName());
        ActivityController<TavleiPlayActivity> c = Robolectric.buildActivity(TavleiPlayActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainMenuFragment);
    }
}
