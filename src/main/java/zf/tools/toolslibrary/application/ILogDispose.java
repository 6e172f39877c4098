package zf.tools.toolslibrary.application;

/**
 * Receives every line FLog prints, e.g. to keep it in a file.
 */
public interface ILogDispose {
    public void dispose(String tag, String msg);
}
