/*
 * Static logger that writes to the Android log under ImageDisplayer.TAG; debug output needs
 * setDebugEnabled(true), and every other level is written while loggingEnabled is true.
 */
package unnamed;

import android.util.Log;

/**
 * Log output manager
 */
public final class Logger3
{

	private static volatile boolean debugEnabled = false;
	private static volatile boolean loggingEnabled = true;

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static void debug(String message, Object... args)
	{
		if (debugEnabled)
		{
			println(Log.DEBUG, null, message, args);
		}
	}

	public static void info(String message, Object... args)
	{
		println(Log.INFO, null, message, args);
	}

	public static void warn(String message, Object... args)
	{
		println(Log.WARN, null, message, args);
	}

	public static void logException(Throwable ex)
	{
		println(Log.ERROR, ex, null);
	}

	public static void error(String message, Object... args)
	{
		println(Log.ERROR, null, message, args);
	}

	private static void println(int priority, Throwable ex, String message, Object... args)
	{
		if (loggingEnabled)
		{

            // Formatting runs only when args are given, so a message containing % and no args is
            // written as it is.
            if (args.length > 0)
            {
                message = String.format(message, args);
            }
            if (ex != null)
            {
                String messageEx = ex.getMessage();
                // logException passes no message, so the exception's own message is used, followed
                // by its stack trace.
                if (message == null)
                {
                    message = messageEx;
                }
                message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(ex));
            }
            Log.println(priority, ImageDisplayer.TAG, message);
        }


    }

}
