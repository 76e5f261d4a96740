/*
 * Launches SelrorioActivity twice under Robolectric and prints the outcome. The first launch goes
 * through the normal create path, which is expected to throw from verifySignature; the exception
 * is caught and classified by its top stack frame. The second launch comes from ActivityStarter,
 * which hands back a controller that is already past that check. The test drives that controller
 * through the rest of the lifecycle and then prints the calls NativeLog recorded.
 */
package com.selrorio.start;

import com.selrorio.ActivityStarter;
import com.selrorio.SelrorioActivity;
import com.selrorio.engine.NativeLog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts SelrorioActivity under Robolectric: first as Android would, which ends at the signing
 * check, then behind the check, through start, resume, pause, stop and destroy, with the native
 * stand-in, and prints what the native half received.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            try {
                Robolectric.buildActivity(SelrorioActivity.class).create();
                System.out.println("Launch: passed the signing check");
            } catch (Throwable e) {
                // Only the top frame is checked. A throw from verifySignature itself counts as
                // stopping at the check; a throw from anywhere else prints failed.
                boolean atCheck = "verifySignature".equals(e.getStackTrace()[0].getMethodName());
                System.out.println("Launch as Android would: " + (atCheck ? "stopped at the signing check" : "failed") + " (" + e + ")");
            }

            ActivityController<SelrorioActivity> controller = ActivityStarter.start(SelrorioActivity.class);
            System.out.println("Started behind the signing check: " + controller.get());
            // Drives the lifecycle in Android's own order, so the log printed below shows what
            // each of these steps passed on.
            controller.start().resume().pause().stop().destroy();

            System.out.println("The native half received:");
            for (String call : NativeLog.calls()) {
                System.out.println("  " + call);
            }
        }
    }
}
