/*
 * Checks that exitApp tells the native half to exit and then ends the JVM with status 1, by
 * running a Robolectric test in a separate java process and reading back its exit status and
 * output. The outer test builds the child's command line from this JVM's java binary, class path
 * and robolectric system properties, and the child's main runs InChildJvm through JUnitCore. A
 * shutdown hook prints the native call log as the process ends, which is how the outer test sees
 * what exitApp sent.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrorio.engine.NativeLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exit: exitApp ends the process, so it runs in a JVM of its own. */
public class ExitAppTest {

    /** Runs only in the child JVM (its main), never in the test JVM. */
    @RunWith(RobolectricTestRunner.class)
    public static class InChildJvm {
        @Test
        public void exitApp() {
            SelrorioActivity a = ActivityStarter.start(SelrorioActivity.class).get();
            NativeLog.clear();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("native: " + NativeLog.calls())));
            a.exitApp();
        }

        public static void main(String[] args) {
            // Had exitApp returned, JUnit would finish and the status would be 0 or 2, so a status
            // of 1 shows the process was ended inside the test.
            System.exit(JUnitCore.runClasses(InChildJvm.class).wasSuccessful() ? 0 : 2);
        }
    }

    @Test(timeout = 300_000)
    public void exitAppTellsTheNativeHalfAndEndsTheProcessWithStatus1() throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        for (String key : System.getProperties().stringPropertyNames()) {
            // Robolectric settings given to this JVM are passed on, so the child runs with the
            // same configuration.
            if (key.startsWith("robolectric")) command.add("-D" + key + "=" + System.getProperty(key));
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(InChildJvm.class.getName());
        Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor so that a full pipe cannot stall the child, and stderr
        // is merged in so that failures show in the assertion messages.
        String output = new String(child.getInputStream().readAllBytes());
        assertEquals(output, 1, child.waitFor());
        assertTrue(output, output.contains("native: [ExitApp()]"));
    }
}
