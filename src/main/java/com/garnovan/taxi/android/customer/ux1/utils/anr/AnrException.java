/*
 * Builds an exception whose stack trace is replaced with another thread's current frames, and can
 * render the stacks of all live threads as a text report. getProcessMap sends its output through
 * printProcessMap and printThread into an in-memory PrintStream, then turns the bytes back into a
 * String with the default charset.
 */
package com.garnovan.taxi.android.customer.ux1.utils.anr;

import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;

/**
 * Exception that reports java application state when ANR detected.
 */
@SuppressWarnings("serial")
class AnrException extends Exception {
    /**
     * Constructs an exception carrying the stack trace of the given thread.
     */
    public AnrException(Thread jvmThread) {
        super("ANR detected");
        U.warnUnexpectedCase("  [AnrException] new_1", null);
        // Replaces the trace captured at construction with the target thread's frames, so the
        // exception shows where that thread is, not where it was created.
        setStackTrace(jvmThread.getStackTrace());
        U.warnUnexpectedCase("  [AnrException] new_2", null);
    }
    
    /**
     * Return the process state.
     */
    public String getProcessMap() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream          pstream = new PrintStream(stream);

        printProcessMap(pstream);

        return new String(stream.toByteArray());
    }

    /**
     * Prints state of the process.
     */
    private void printProcessMap(PrintStream m) {
        U.warnUnexpectedCase("  [AnrException] printProcessMap_1", null);
        // A snapshot of every live thread's stack, each captured at a slightly different moment.
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        U.warnUnexpectedCase("  [AnrException] printProcessMap_2", null);
        final Locale l = Locale.getDefault();
        m.println("Process map:");

        for (Thread t : map.keySet()) {
            // Threads whose stack array has zero length are skipped, and each printed thread is
            // followed by a blank separator line.
            if (map.get(t).length > 0) {
                printThread(m, l, t, map.get(t));
                m.println();
            }
        }
        U.warnUnexpectedCase("  [AnrException] printProcessMap_3", null);
    }

    /**
     * Prints state of the thread of the process.
     */
    private void printThread(PrintStream m, final Locale l, Thread t,
            StackTraceElement[] els) {
        // For example, a thread named main prints "\tmain (RUNNABLE)" and each of its frames
        // prints as "\t\tcom.a.B.run(B.java:42)"; the locale only affects how %d is formatted.
        m.println(String.format(l, "\t%s (%s)", t.getName(), t.getState()));
        for (StackTraceElement e : els) {
            m.println(String.format(l, "\t\t%s.%s(%s:%d)", e.getClassName(),
                    e.getMethodName(), e.getFileName(), e.getLineNumber()));
        }
    }

}
