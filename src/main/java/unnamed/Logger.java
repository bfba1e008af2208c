/*
 * Writes to logcat. getLogger returns one shared instance per class, tagged with the class's
 * simple name. Each instance's debug, info and error calls are dropped while it is disabled. The
 * static info(tag, msg) has no switch.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logcat logger: one instance per class (tagged with the class name) that can be switched off,
 * plus a static info(tag, msg).
 */
public class Logger {
    /**
     * The cache is shared by all threads, and the synchronized getLogger guards it.
     */
    private static final Map<Class<?>, Logger> loggers = new HashMap<Class<?>, Logger>();

    private final String tag;
    /**
     * The flag belongs to the shared instance, so setEnabled(false) silences every caller that got
     * the logger for the same class.
     */
    private boolean enabled = true;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static synchronized Logger getLogger(Class<?> clazz) {
        Logger logger = loggers.get(clazz);
        if (logger == null) {
            logger = new Logger(clazz.getSimpleName());
            loggers.put(clazz, logger);
        }
        return logger;
    }

    /**
     * Logs regardless of any instance's enabled flag.
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public void error(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
