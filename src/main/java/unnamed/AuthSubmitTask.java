/*
 * Builds an authentication submission from identity, bank and address fields, encrypting the
 * personal values with 3DES, and posts it as a multipart request on a background thread.
 * submitAuthInfo fills the shared req and calls execute. doInBackground then hands off to runTask,
 * which turns the four photo paths into file parts, removes those paths from the text parameters,
 * appends a MAC and posts. Both a normal result and a cancellation reach the TaskCallback through
 * onPostExecute, tagged with bizType.
 */
package unnamed;

import android.os.AsyncTask;

import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.HttpUtil;
import com.calmeto.mpos.money.util.TripleDes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;

public class AuthSubmitTask extends AsyncTask<Object, String[], BaseEntity>
implements Constants {
	private final String taskPackage = "com.calmeto.mpos.money.task";
	private final String appIdKey = "appId";
	private final String cmdKey = "cmd";
	private final String macKey = "mac";
	private TaskCallback callback;
	/**
	 * Shared request: submitAuthInfo fills it, and runTask reassigns it to params[0], which is
	 * this same object when the task is started through submitAuthInfo.
	 */
	protected RequestMessage req = new RequestMessage();
	private int bizType;

	public AuthSubmitTask(TaskCallback callback) {
		this.callback = callback;
	}

	/**
	 * params[0] must be a RequestMessage, or the cast throws ClassCastException.
	 */
	protected BaseEntity runTask(Object[] params) {
		req = (RequestMessage) params[0];
		HashMap<String, FileBody> map = new HashMap<String, FileBody>();

		// The file parts must be built while the photo paths are still in req, because the four
		// removals below delete them.
		attachFiles(req, map);
		req.remove("sfzzmPic");
		req.remove("sfzfmPic");
		req.remove("jsyhkPic");
		req.remove("frckzPic");
		// Signing runs after the removals, so the MAC input holds only the text parameters, and
		// the photo paths are not sent as text.
		signRequest(req);
		
		// The map may be empty when no photo path was given; in that case the post carries only
		// the text parameters.
		return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", req.getParams(),map);
	}

	/**
	 * Each photo key whose value is not empty becomes a file part under the same key; the file is
	 * not checked for existence here.
	 */
	private void attachFiles(RequestMessage req, Map<String, FileBody> map) {
		if (!StringUtils2.isEmpty(req.get("sfzzmPic"))) {
			File file = new File(req.get("sfzzmPic"));
			map.put("sfzzmPic", new FileBody(file));
		}
		if (!StringUtils2.isEmpty(req.get("sfzfmPic"))) {
			File file = new File(req.get("sfzfmPic"));
			map.put("sfzfmPic", new FileBody(file));
		}
		if (!StringUtils2.isEmpty(req.get("jsyhkPic"))) {
			File file = new File(req.get("jsyhkPic"));
			map.put("jsyhkPic", new FileBody(file));
		}
		if (!StringUtils2.isEmpty(req.get("frckzPic"))) {
			File file = new File(req.get("frckzPic"));
			map.put("frckzPic", new FileBody(file));
		}
	}

	/**
	 * 提交认证信息
	 * @param termSn 终端号
	 * @param sensitiveInfo 需加密上送的信息
	 * @param name 姓名
	 * @param bankCardNo 银行卡号
	 * @param bankCardCode 银行卡所属银行码
	 * @param branchCode 分行根码
	 * @param operProvince 省份码
	 * @param operCity 城市码
	 * @param operCounty //区域码
	 * @param operAddress 地址
	 * @param bankCardPhoto 银行卡正面照路径
	 * @param idCardFrontPhoto 身份证正面照路径
	 * @param idCardReversePhoto 身份证背面照路径
	 * @param handPhoto 手持身份证正面照路径
	 */
	public void submitAuthInfo(String termSn, String sensitiveInfo, String name, String bankCardNo,
			String bankCardCode, String branchCode, String operProvince,
			String operCity, String operCounty, String operAddress,
			String bankCardPhoto, String idCardFrontPhoto,
			String idCardReversePhoto, String handPhoto) {
		// usrNm and cnnPhone both get the encrypted login user name, and sensitiveInfo is sent as
		// idCardNo. The four photo paths go in unencrypted under the keys that attachFiles reads.
		req.put(cmdKey, "SUBMIT_AUTH_INFO")
				.put(appIdKey, "YOUR_APP_ID")
				.put("usrNm", encrypt(LoginInfo.getInstance().getUsrNm()))
				.put("termSn", termSn)
				.put("idCardNo", encrypt(sensitiveInfo))
				.put("name", encrypt(name))
				.put("cnnPhone", encrypt(LoginInfo.getInstance().getUsrNm()))
				.put("bankCardNo", encrypt(bankCardNo))
				.put("bankCardCode", bankCardCode)
				.put("branchCode", branchCode)
				.put("operProvince", operProvince)
				.put("operCity", operCity)
				.put("operCounty", operCounty)
				.put("operAddress", operAddress)
				.put("sfzzmPic", bankCardPhoto)
				.put("sfzfmPic", idCardFrontPhoto)
				.put("jsyhkPic", idCardReversePhoto)
				.put("frckzPic", handPhoto);
		// AsyncTask runs onPreExecute and then doInBackground with req as params[0]; an AsyncTask
		// instance can be executed only once.
		execute(req);
	}
	
	/**
	 * 使用3DES加密数据
	 * 
	 * @param p
	 *            需要加密的字符串
	 * @return 加密后的字符串
	 */
	private String encrypt(String p) {
		// Delegates to the shared TripleDes instance in ECB mode; the result is whatever
		// encryptEBC returns for p.
		TripleDes tripleDes = TripleDes.getInstance();
		String result = tripleDes.encryptEBC(p);
		return result;
	}

	@Override
	protected BaseEntity doInBackground(Object... paras) {
		return runTask(paras);
	}

	/**
	 * A cancelled task reports a fresh error entity in place of the server result, so the callback
	 * gets one entity on either path.
	 */
	protected void notifyResult(BaseEntity result) {
		if (this.isCancelled()) {
			result = HttpUtil.getErrBaseEntity("", "");
			result.setBizType(bizType);
			callback.onPostExecute(result);
		} else {
			result.setBizType(bizType);
			callback.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		callback.onPreExecute();
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		notifyResult(result);
	}
	
	@Override
	protected void onCancelled() {
		BaseEntity result;
		result = HttpUtil.getErrBaseEntity("", "");
		result.setBizType(bizType);
		callback.onPostExecute(result);
	}

	// signs the flattened parameter string and adds the MAC to the request
	private RequestMessage signRequest(RequestMessage reqMsg) {
		String para;
		try {
			// Turns the message text into a query-like string: a toString of {a=1, b=2} becomes
			// {a=1&b=2}, and then a=1&b=2 after the outer characters are cut. Commas or spaces
			// inside values are also replaced.
			para = reqMsg.toString().replace(",", "&").replace(" ", "");
			para = para.substring(1, para.length() - 1);
		} catch (Exception e) {
			// Reached when the text is shorter than two characters, among other errors. runTask
			// ignores the return value, so req is then posted with no mac entry.
			reqMsg = null;
			return reqMsg;
		}
		String mac = HmacUtil.hmacDigest(para, "", "");
		// The MAC is added only after it is computed, so it is never part of its own input; it is
		// stored in lowercase.
		reqMsg.put(macKey, mac.toLowerCase());
		Logger2.info("com.calmeto.mpos.money.task.", "" + reqMsg.toString());
		return reqMsg;
	}
}
