package bark.cleaner.report;

/**
 * Where a log line comes from, read off the current stack.
 */
public class CallerInfo {
    /** The name of the method that calls _FUNC_. */
    public static String _FUNC_() {
        return frame(1).getMethodName();
    }

    /** "File:line method" of a frame: 1 is the method that calls this one, 2 its caller, and so on. */
    public static String getFileLineMethod(int depth) {
        StackTraceElement e = frame(depth);
        return e.getFileName() + ":" + e.getLineNumber() + " " + e.getMethodName() + " ";
    }

    private static StackTraceElement frame(int depth) {
        // [0] is this method, [1] the public method above, [2] the code that called it
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack[Math.min(depth + 1, stack.length - 1)];
    }
}
