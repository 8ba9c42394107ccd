// Stand-in for the desugar runtime's ThrowableExtension (added by Android's desugaring tool, not served).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
