package zf.tools.toolslibrary.iinterface;

/**
 * Reports how much of a long task is done.
 */
public interface IProgressCallback {
    public void progress(int complete, int total);
}
