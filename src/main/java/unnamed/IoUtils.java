package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I/O utils
 */
public final class IoUtils
{

	/** {@value} */
	public static final int CONTINUE_LOADING_PERCENTAGE = 75;

	/**
	 * Copies stream, fires progress events by listener, can be interrupted by
	 * listener.
	 *
	 * @param is
	 *            Input stream
	 * @param os
	 *            Output stream
	 * @param listener
	 *            null-ok; Listener of copying progress and controller of copying
	 *            interrupting
	 * @param bufferSize
	 *            Size of the copy buffer
	 * @return <b>true</b> - if stream copied successfully; <b>false</b> - if
	 * copying was interrupted by listener
	 * @throws IOException
	 */
	public static boolean copyStream(InputStream is, OutputStream os,
									 CopyListener listener, int bufferSize) throws IOException
	{
		int current = 0;

		int total = is.available();
		if (total <= 0)
		{
			total = 512000; // 500 Kb
		}

		byte[] bytes = new byte[bufferSize];
		int count;
		{
			if (shouldStopCopying(listener, current, total))
			{
				return false;
			}
		}
		while ((count = is.read(bytes, 0, bufferSize)) != -1)
		{
			os.write(bytes, 0, count);
			current += count;
			if (shouldStopCopying(listener, current, total))
			{
				return false;
			}
		}
		os.flush();
		return true;
	}

	private static boolean shouldStopCopying(CopyListener listener, int current, int total)
	{
		return listener != null
				&& !listener.onProgress(current, total)
				&& current * 100 / total < CONTINUE_LOADING_PERCENTAGE;
	}

	/** Reads all data from stream and close it. Close is ignored and not throw any exception. */
	public static void readAndClose(InputStream is)
	{
		byte[] bytes = new byte[32768];
		try
		{
			while (is.read(bytes,0,32768) != -1)
			{
			}
		}
		catch (IOException e){}
		finally
		{
			closeSilently(is);
		}
	}

	/** Close {@link Closeable} and hide any {@link IOException}. */
	public static void closeSilently(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			} catch (Exception e)
			{
			} // NOSONAR
		}
	}

	/**
	 * Listener and controller for copy process
	 */
	public interface CopyListener
	{
		/**
		 * @param current
		 *            Loaded bytes
		 * @param total
		 *            Total bytes
		 * @return <b>true</b> - if copying should be continued; <b>false</b> - if
		 * copying should be interrupted
		 */
		boolean onProgress(int current, int total);
	}

}
