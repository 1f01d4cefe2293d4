/*
 * Provides launch() for other tests, such as MainTest, and a start test that only prints the
 * launched activity's class and resumed state. Nothing is asserted here.
 */
package com.elravo.battleandroid;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the package's launch intent, its activity brought to resumed.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static Activity launch() throws ClassNotFoundException {
        // The launch intent names the main activity of the installed package. Without one this is
        // null and the next statement throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elravo.battleandroid");
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, post-create, resume and visible, so the
        // activity returned has passed onResume.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println(activity.getClass().getName() + (activity.isResumed() ? " resumed" : " not resumed"));
    }
}
