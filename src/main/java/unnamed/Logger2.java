/*
 * Static logging calls whose bodies are empty, so every message is dropped.
 */
package unnamed;

public class Logger2
{
	public static void debug(String tag, String msg)
	{
	}

	public static void info(String tag, String msg)
	{
	}

	public static void warn(String tag, String msg)
	{
	}
	
	public static void error(String tag, String msg)
	{
	}
}
