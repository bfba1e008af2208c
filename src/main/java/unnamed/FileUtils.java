/*
 * Static helpers for external storage and files. They check that storage is mounted, save a bitmap
 * as JPEG under the storage root, download a URL into a file while honouring an AsyncTask's
 * cancellation, and create an empty file in a folder. saveBitmap builds on getExternalStoragePath,
 * and downloadFile uses createFile to get a fresh target.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils
{
		
	public static boolean isExternalStorageMounted()
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns null when storage is not mounted, and saveBitmap passes that on as a null result.
	 */
	public static String getExternalStoragePath()
	{
		String path = null;
		if (isExternalStorageMounted())
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	/**
	 * path and fileName are appended to the storage root as given, so path needs its own leading
	 * and trailing separators, e.g. "/pics/" then "a.jpg". An existing file is replaced and the
	 * image is written as JPEG at quality 80. Returns the full path, or null if writing or closing
	 * fails.
	 */
	public static String saveBitmap(Bitmap bmp, String path, String fileName)
	{
		FileOutputStream fos = null;
		String filePath = null;
		File f = null;
		String basePath = getExternalStoragePath();
		if(basePath == null)
		{
			return null;
		}
		path = basePath + path;
		File folder = new File(path);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		filePath = path + fileName;
		f = new File(filePath);
		if(f.exists())
		{
			f.delete();
		}
		
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
				fos = new FileOutputStream(filePath);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			}
			catch (IOException e)
			{
				filePath = null;
			}
			finally
			{
				try
				{
					if (fos != null)
					{
						fos.flush();
						fos.close();
					}
				}
				catch (IOException fe)
				{
					return null;
				}
			}
		}
		return filePath;
	}

	/**
	 * Returns 0 once the whole body is written, and -1 on cancellation or any exception.
	 * Cancellation is checked before each chunk of up to 1024 bytes, so bytes already written stay
	 * in the file.
	 */
	public static int downloadFile(AsyncTask thread, String onLine, String fileFold, String fileName)
	{
		int ret = 0;
		InputStream is = null;
		FileOutputStream outstream = null;
		try
		{
			URL url = new URL(onLine);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A stalled connect or read fails after 10 s, as the APK download's connect does.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			is = conn.getInputStream();
			File file = FileUtils.createFile(fileFold, fileName);
			outstream = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int length = -1;
			while ((length = is.read(buf)) != -1)
			{
				if (thread.isCancelled() == true)
				{
					break;
				}
				outstream.write(buf, 0, length);
			}
			outstream.flush();
			outstream.close();
			ret = thread.isCancelled() ? -1 : 0;
		}
		catch (Exception e)
		{
			ret = -1;
		}
		finally
		{
			try
			{
				if (outstream != null)
				{
					outstream.close();
				}
			}
			catch (Exception oe)
			{
			}
			try
			{
				if (is != null)
				{
					is.close();
					is = null;
				}
			}
			catch (Exception fe)
			{
			}
		}
		return ret;
	}

	/**
	 * Missing folders are created and an existing file is deleted first. A failed createNewFile is
	 * only printed, and the File is still returned.
	 */
	public static File createFile(String fileFold, String fileName)
	{
		File file = null;
		File f = new File(fileFold);
		if (!f.exists())
		{
			f.mkdirs();
		}
		file = new File(f, fileName);
		if (file.exists())
		{
			file.delete();
		}
		try
		{
			file.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return file;
	}
}
