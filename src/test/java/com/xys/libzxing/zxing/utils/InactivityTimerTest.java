package com.xys.libzxing.zxing.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InactivityTimerTest {

    @Test
    public void anIdleScreenIsFinishedAndEachReadStartsTheWaitAgain() {
        Activity idle = Robolectric.buildActivity(Activity.class).create().resume().get();
        InactivityTimer timer = new InactivityTimer(idle);
        timer.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        timer.onActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(idle.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(idle.isFinishing());

        Activity closed = Robolectric.buildActivity(Activity.class).create().get();
        new InactivityTimer(closed).shutdown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(closed.isFinishing());
    }
}
