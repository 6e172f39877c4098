/*
 * Sets up logging and crash handling before any subclass code runs. onCreate configures FLog from
 * the subclass's tag, print flag and log dispose, installs a default uncaught-exception handler
 * that forwards to the subclass's crash handler, and then calls onCreateApplication.
 */
package zf.tools.toolslibrary.application;

import android.app.Application;

import zf.tools.toolslibrary.log.FLog;

/**
 * Base application: sets up FLog and the crash handler, then calls onCreateApplication.
 */
public abstract class FApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FLog.init(getLogTag(), isPrintLog(), getLogDispose());
        final ICrashHandlerDispose crashHandlerDispose = getCrashHandlerDispose();
        // A null handler leaves the existing default in place; otherwise that default is replaced,
        // and the previous handler is not called.
        if (crashHandlerDispose != null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    crashHandlerDispose.dispose(thread, ex);
                }
            });
        }
        onCreateApplication();
    }

    public abstract void onCreateApplication();

    public abstract ILogDispose getLogDispose();

    public abstract String getLogTag();

    public abstract String getPackageTag();

    public abstract boolean isPrintLog();

    public abstract ICrashHandlerDispose getCrashHandlerDispose();
}
