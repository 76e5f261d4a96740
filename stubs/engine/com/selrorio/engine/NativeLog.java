// Stand-in for the engine's native half (libmain.so): the calls that the Java half makes into it, kept in order.
// The shadows beside this file replace the native methods; tests and the start read what arrived here.
// Each test runs with a new Application, and the log starts empty for each.
package com.selrorio.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public final class NativeLog {
    private static final List<String> CALLS = new ArrayList<>();
    private static Object sApplication = null;

    private NativeLog() {}

    /** Keeps one call as "Name(arg1, arg2)"; an array argument is written out element by element. */
    public static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i] instanceof Object[]
                    ? Arrays.deepToString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        current().add(call.append(')').toString());
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(current());
    }

    public static synchronized void clear() {
        current().clear();
    }

    private static List<String> current() {
        Object application = RuntimeEnvironment.getApplication();
        if (application != sApplication) {
            CALLS.clear();
            sApplication = application;
        }
        return CALLS;
    }
}
