package zf.tools.toolslibrary.application;

/**
 * Handles an exception no thread caught.
 */
public interface ICrashHandlerDispose {
    public void dispose(Thread thread, Throwable ex);
}
