/*
 * Becomes the default handler for uncaught exceptions once install is called, and keeps the
 * handler that was there before. For a non-null throwable it prints the stack trace and shows a
 * toast from a new thread. It then waits three seconds, finishes every activity in ActivityStack
 * and kills its own process.
 */
package unnamed;

import android.os.Looper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() { }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void install() {
        // Must run before any crash, since the null-throwable branch passes the error to this
        // saved handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            ex.printStackTrace(System.err);
            
            new Thread() {
                @Override
                public void run() {                    
                    // A toast needs a thread with a Looper. loop then keeps this thread running so
                    // that the toast can appear.
                    Looper.prepare();
                    
                    ToastUtil.showToast("");
                    
                    Looper.loop();
                };
            }.start();
            
            try {
                // Gives the toast thread time to show before the process is killed.
                Thread.sleep(3000);
                ActivityStack.getInstance().finishAll();
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when the throwable is null.
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
