// Stand-in for the desugar runtime's ThrowableExtension: prints a stack trace as the platform does.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) { t.printStackTrace(); }

    public static void printStackTrace(Throwable t, PrintWriter writer) { t.printStackTrace(writer); }
}
