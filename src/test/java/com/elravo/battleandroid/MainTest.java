/*
 * Launches the app through its package launch intent via StartApp.launch and checks that the
 * activity that comes up is Main and has reached the resumed state.
 */
package com.elravo.battleandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void launchIntentStartsMainToResumed() throws Exception {
        Activity activity = StartApp.launch();
        assertEquals(Main.class, activity.getClass());
        assertTrue(activity.isResumed());
    }
}
