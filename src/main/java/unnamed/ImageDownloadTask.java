/*
 * Downloads one image to a local directory on a background thread, decodes it into a Bitmap and
 * passes the outcome to a TaskCallback. Success carries the image id as its message and the bitmap
 * as its temp object, while failure or cancellation yields an error entity.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.HttpUtil;

public class ImageDownloadTask extends AsyncTask<String, String[], BaseEntity>
		implements Constants {
	protected TaskCallback callback;

	public ImageDownloadTask(TaskCallback callback) {
		// Fails at construction, so every later callback call can assume a non-null callback.
		if (callback == null) {
			throw new NullPointerException();
		}
		this.callback = callback;
	}

	public void startDownload(String strUrl, String dirPath, String strId) {
		// The order of the three values is fixed, since downloadImage reads them by index.
		String[] strArray = new String[] { strUrl, dirPath, strId };
		this.execute(strArray);
	}

	protected BaseEntity downloadImage(String... strArray) {
		BaseEntity be = new BaseEntity();
		// 第一个参数是图片serverUrl地址，第二个参数是保存路径，第三个参数是图片ID
		int flag = FileUtils.downloadFile(this, strArray[0], strArray[1],
				strArray[2] + "");
		// A zero return from downloadFile means success; any other value goes to the error branch.
		if (flag == 0) {
			be.setSuccess(true);
			be.setMsg(strArray[2]);
			// Directory and id are joined with no separator, so dirPath must end with one. For
			// example, "/data/img/" plus "42" gives "/data/img/42". decodeFile yields null if the
			// file cannot be decoded.
			String path = strArray[1] + strArray[2];
			Bitmap bm = BitmapFactory.decodeFile(path);
			be.setTempObject(bm);
		} else {
			be.setCode("999");
			be.setMsg("图片下载失败");
		}

		return be;
	}

	@Override
	protected void onPreExecute() {
		callback.onPreExecute();
	}

	protected void notifyResult(BaseEntity be) {
		if (this.isCancelled()) {
			be = HttpUtil.getErrBaseEntity("", "");
			callback.onPostExecute(be);
		} else {
			callback.onPostExecute(be);
		}
	}

	@Override
	protected void onCancelled() {
		BaseEntity be = HttpUtil.getErrBaseEntity("", "");
		callback.onPostExecute(be);
	}

	@Override
	protected BaseEntity doInBackground(String... params) {
		return downloadImage(params);
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		notifyResult(result);
	}

}
