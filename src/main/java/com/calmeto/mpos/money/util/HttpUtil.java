/*
 * Sends form or multipart POST requests through the shared client from HttpClientHelper and turns
 * every outcome into a BaseEntity. sendPost picks the body builder, runs the request and, on HTTP
 * 200, hands the body text to getResultBaseEntity, which reads the status object and the data.
 * Other statuses and exceptions become error entities through getErrBaseEntity. The request in
 * flight is also kept in a static field so abort() can cancel it from elsewhere, and sendPost
 * clears that field when it finishes.
 */
package com.calmeto.mpos.money.util;

import com.calmeto.mpos.money.bean.BaseEntity;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

public class HttpUtil implements Constants {
    private static final String tag = HttpUtil.class.getName();
    /**
     * Latest request started by sendPost and not yet finished. It holds one request, so with
     * overlapping calls only the newest can be aborted.
     */
    private static HttpPost request = null;
    /**
     * Both timeouts are 0, which HttpClient connection parameters treat as no time limit.
     */
    private static final int TIMEOUT_CONNECTION = 0;
    private static final int TIMEOUT_READ = 0;
    private static final String charsetName = "utf-8";

    public static BaseEntity sendPost(String path, Map<String, String> map) {
        return sendPost(path, map, null);
    }

    public static BaseEntity sendPost(String path,
                                      Map<String, String> map, Map<String, FileBody> fileMap) {
        HttpEntity httpEntity;
        HttpPost request = null;
        Logger2.info(tag, "请求地址：" + path);
        try {
            request = new HttpPost(path);
            HttpUtil.request = request;

            // A non-empty file map switches to multipart so string fields and files travel
            // together. Otherwise the map must be non-null, because a null map ends in the generic
            // exception branch.
            if (fileMap != null && fileMap.size() > 0) {
                httpEntity = HttpUtil.getHttpEntity(map, fileMap);
            } else {
                httpEntity = HttpUtil.getHttpEntity(map);
            }
            request.setEntity(httpEntity);
            request.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONNECTION);
            request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    TIMEOUT_READ);
            HttpResponse response = HttpClientHelper.getHttpClient().execute(request);
            int httpState = response.getStatusLine().getStatusCode();
            // Only status 200 reads the body; utf-8 is the charset used when the response declares
            // none.
            if (HttpStatus.SC_OK == httpState) {
                String strResult = EntityUtils.toString(response.getEntity(),
                        charsetName);
                Logger2.info(tag, "返回结果 : " + strResult);
                return getResultBaseEntity(strResult);
            } else {
                Logger2.info(tag, "请求失败 ： " + httpState);
                return getErrBaseEntity("", "网络连接失败");
            }
        } catch (HttpHostConnectException e) {
            Logger2.info(tag, "请求异常" + e.toString());
            return getErrBaseEntity("", "连接异常");
        } catch (SocketException e) {
            return getErrBaseEntity("999000", "已取消请求");
        } catch (Exception e) {
            Logger2.info(tag, "请求异常" + e.toString());
            return getErrBaseEntity("", "网络异常");
        } finally {
            // Aborting after every outcome releases the connection held by this request.
            if (request != null) {
                request.abort();
            }
            // The shared field is cleared only if it still points at this call's request, so a
            // newer overlapping sendPost keeps its abort target.
            if (HttpUtil.request == request) {
                HttpUtil.request = null;
            }
        }
    }

    /**
     * Cancels whatever request the static field holds; it does nothing when none is running.
     */
    public static void abort() {
        if (request != null) {
            request.abort();
        }
    }

    private static HttpEntity getHttpEntity(Map<String, String> map) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        for (Entry<String, String> entry : map.entrySet()) {
            formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        // If utf-8 is reported unsupported, null is returned.
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(formparams, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    private static HttpEntity getHttpEntity(Map<String, String> map,
                                            Map<String, FileBody> fileMap) {
        MultipartEntity multipartEntity = new MultipartEntity();

        if (map != null && map.size() > 0) {
            for (Entry<String, String> entry : map.entrySet()) {
                // Each string part is encoded as utf-8; file parts are added as given, after all
                // the string parts.
                Charset charset = Charset.forName(charsetName);
                try {
                    StringBody stringBody = new StringBody(entry.getValue(), charset);
                    multipartEntity.addPart(entry.getKey(), stringBody);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (fileMap != null && fileMap.size() > 0) {
            for (Entry<String, FileBody> entry : fileMap.entrySet()) {
                FileBody fileContent = entry.getValue();
                multipartEntity.addPart(entry.getKey(), fileContent);
            }
        }
        return multipartEntity;
    }

    /**
     * Expects a JSON object whose status object carries code and msg. Code 000 is the only
     * success: data is then read as a string, so code 000 with data x yields a success entity
     * holding x. Any other code returns the server's code and msg as an error. Missing keys or bad
     * JSON give an empty code with a parse-error message.
     */
    public static BaseEntity getResultBaseEntity(String json) {
        BaseEntity resultEntity;
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONObject js = new JSONObject(jsonObj.get("status").toString());
            String code = js.get("code").toString();
            String msg = js.get("msg").toString();
            if (!"000".equals(code)) {
                resultEntity = getErrBaseEntity(code, msg);
            } else {
                String data = jsonObj.getString("data").toString();
                resultEntity = getSuccBaseEntity(code, msg, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultEntity = getErrBaseEntity("", "参数解析错误");
        }
        return resultEntity;
    }

    /**
     * Sets only code and msg; the success flag keeps BaseEntity's default.
     */
    public static BaseEntity getErrBaseEntity(String code, String msg) {
        BaseEntity resultEntity = new BaseEntity();
        resultEntity.setCode(code);
        resultEntity.setMsg(msg);
        return resultEntity;
    }

    public static BaseEntity getSuccBaseEntity(String code, String msg, String data) {
        BaseEntity resultEntity = new BaseEntity();
        resultEntity.setSuccess(true);
        resultEntity.setData(data);
        resultEntity.setCode(code);
        resultEntity.setMsg(msg);
        return resultEntity;
    }
}
