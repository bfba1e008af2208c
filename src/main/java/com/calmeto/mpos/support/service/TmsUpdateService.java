/*
 * Runs a three-step parameter update against a TMS server over the inherited send channel: a query
 * (type "10"), a download (type "11") and a completion notice (type "12"). Each step builds a
 * MesgReq, packs it, sends it, checks the raw reply with isRespOk, unpacks it and reads field 18
 * as the result code. Only a "00" code moves on to the next step. The listener field, downloadSeq
 * and the inherited resultMesg are shared across the steps. Every path ends in exactly one
 * notifySucc or notifyFail, except when init returns false.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposCacher;
import com.calmeto.mpos.support.util.MposConstants;
import com.calmeto.mpos.support.util.MposLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The update is skipped once the stored TMS flag is "1", and sendUpdateNotice stores that flag
 * only after the server accepts the completion notice.
 */
public class TmsUpdateService extends BaseService implements TmsUpdate {
    /**
     * Message type codes written into field 1 of the query, download and notice requests.
     */
    private final String paramQueryType = "10";
    private final String downloadType = "11";
    private final String notifyType = "12";
    
    /**
     * Field numbers for MesgReq.add, also passed to MesgUtil.packMesg and unPackMesg as their last
     * argument.
     */
    private final int slot1 = 1;
    private final int slot2 = 2;
    private final int slot3 = 3;
    private final int slot4 = 4;
    private final int slot5 = 5;
    private final int slot6 = 6;
    private final int slot7 = 7;
    private final int slot8 = 8;
    private final int slot9 = 9;
    private final int slot10 = 10;
    private final int slot11 = 11;
    private final int slot12 = 12;
    private final int slot13 = 13;
    private final int slot14 = 14;
    private final int slot15 = 15;
    private final int slot16 = 16;
    private final int slot17 = 17;
    private final int slot18 = 18;
    /**
     * Kept from tmsUpdate so the private step methods can report progress and results without
     * passing the listener along.
     */
    private TmsUpdateListener listener;
    /**
     * Taken from field 8 of the query response in downloadParams and echoed back in field 8 of the
     * completion notice.
     */
    private String downloadSeq;

    public TmsUpdateService() {
    }

    /**
     * Exceptions thrown anywhere in the chain (requestParams, downloadParams, sendUpdateNotice)
     * end up in the single catch here and are reported with the generic TMS failure hint.
     */
    @Override
    public void tmsUpdate(final TmsUpdateListener listener) {
        // When init fails the method returns without notifying anything further.
        boolean initSucc = init(listener);
        if (!initSucc)
            return;

        // With no update needed, success is reported with an empty message and no network traffic.
        boolean needsTmsUpdate = needsTmsUpdate();
        if (!needsTmsUpdate) {
            resultMesg.setResultMesg("");
            notifySucc(resultMesg, listener);
            return;
        } else {
            update("更新参数(约20秒),请稍等...", listener);
        }
        //若没有设置ip,port,则使用默认ip,port
        if (ip != null && port > 0) {
            // A non-null ip with a port above zero takes priority; otherwise the MposConstants
            // defaults are used.
            setIpPort(ip, port);
        } else {
            setIpPort(MposConstants.tmsHost(), MposConstants.tmsPort());
        }
        // Must be assigned before requestParams, because every later step reads this field instead
        // of the parameter.
        this.listener = listener;
        try {
            requestParams();
        } catch (Exception e) {
            e.printStackTrace();
            resultMesg.setSuccessFlag(false);
            resultMesg.setResultMesg(getErrHint());
            notifyFail(resultMesg, listener);
        }
    }

    /**
     * Sends the parameter query. A "00" result leads into the download, "03" or "09" end the flow
     * as a success with code 000000, and any other code fails through setErr999999.
     */
    private void requestParams() throws Exception {
        update("正在请求更新参数", listener);
        MesgReq tmsMesg = new MesgReq();
        // The query carries only the POS serial number, with empty strings in fields 2, 4, 6 and
        // 9.
        tmsMesg.add(slot1, paramQueryType).add(slot2, "")
                .add(slot3, getDeviceParamter(DeviceParamter.DeviceParamPosSN)).add(slot4, "").add(slot6,"")
                .add(slot9, "");

        byte[] tmsBytes = MesgUtil.packMesg(81, tmsMesg.toString(), slot1);
        MposLogger.logI(tag, "TMS请求发送数据: " + tmsMesg.toString());
        byte[] respBytes = send(tmsBytes);
        // isRespOk has already called notifyFail when it returns false, so this only needs to
        // return.
        if (!isRespOk(respBytes, listener))
            return;
        String unPackTmsBytes = MesgUtil.unPackMesg(91, respBytes, slot1);
        MposLogger.logI(tag, "TMS接收数据: " + unPackTmsBytes);
        if (unPackTmsBytes == null) {
            resultMesg.setSuccessFlag(false);
            resultMesg.setResultMesg("991003-数据接收失败(空)");
            notifyFail(resultMesg, listener);
            return;
        }
        MesgResp tmsMesgResponse = new MesgResp(unPackTmsBytes);
        String errorCode = tmsMesgResponse.get(18);
        if ("00".equals(errorCode)) {
            downloadParams(tmsMesgResponse);
        } else if ("03".equals(errorCode) || "09".equals(errorCode)) {
            resultMesg.setResultCode("000000");
            resultMesg.setSuccessFlag(true);
            resultMesg.setResultMesg("");
            notifySucc(resultMesg, listener);
        } else {
            resultMesg.setErr999999(errorCode, "TMS更新失败");
            notifyFail(resultMesg, listener);
        }
    }

    /**
     * Asks for the parameter package using values from the query response, loads it into the
     * device, then continues to sendUpdateNotice. A failed load is reported with code 122001 and
     * no notice is sent.
     */
    private void downloadParams(MesgResp msgRes) throws Exception {
        update("加载参数中（20秒）", listener);
        downloadSeq = msgRes.get(8);
        MesgReq downloadParams = new MesgReq();
        // Field 16 is field 10 of the query response, normalised through parseInt; for example
        // "0005" becomes "5". A non-numeric value throws NumberFormatException, which reaches
        // tmsUpdate's catch.
        downloadParams.add(slot1, downloadType).add(slot2, "")
                .add(slot3, getDeviceParamter(DeviceParamter.DeviceParamPosSN)).add(slot11, msgRes.get(8))
                .add(slot12, "")
                .add(slot13, msgRes.get(9)).add(slot14, "1").add(slot15, "0")
                .add(slot16, Integer.parseInt(msgRes.get(10)) + "");

        byte[] tmsBytes = MesgUtil.packMesg(82, downloadParams.toString(),
                slot1);
        MposLogger.logI(tag, "TMS下载发送数据:%s" + downloadParams.toString());
        byte[] respBytes = send(tmsBytes);
        if (!isRespOk(respBytes, listener))
            return;
        String unPackTmsBytes = MesgUtil.unPackMesg(92, respBytes, slot1);
        MposLogger.logI(tag, "TMS下载接收数据:" + unPackTmsBytes);
        if (unPackTmsBytes == null) {
            resultMesg.setSuccessFlag(false);
            resultMesg.setResultMesg("991003-数据接收失败(空)");
            notifyFail(resultMesg, listener);
            return;
        }
        MesgResp downloadMsgResp = new MesgResp(unPackTmsBytes);
        String errCode = downloadMsgResp.get(18);
        // A non-"00" code is turned into an error with setErr999999, and its message is then
        // prefixed with the download-failure text.
        if (!"00".equals(errCode)) {
        	resultMesg.setErr999999(errCode, null);
            resultMesg.setResultMesg(String.format("TMS下载失败:%s", resultMesg.getResultMesg()));
            notifyFail(resultMesg, listener);
            return;
        }

        // The error thrown during loading is caught here so it gets the 122001 code instead of
        // tmsUpdate's generic hint.
        try {
            loadDownloadedParams(downloadMsgResp);
        } catch (Exception err) {
            String errMsg = err.getMessage();
            MposLogger.logI(tag, "加载商户参数异常" + errMsg);
            // Both master-key checks in loadDownloadedParams throw messages that start with this
            // prefix, so only those texts are shown to the user. Other exceptions get the bare
            // message.
            if (errMsg != null && errMsg.startsWith("终端")) {
            	resultMesg.setErrXXXXXX("122001-加载商户参数出错," + errMsg);
            } else {
                resultMesg.setErrXXXXXX("122001-加载商户参数出错");
            }
            resultMesg.setResultMesg(String.format("TMS下载失败:%s", resultMesg.getResultMesg()));
            notifyFail(resultMesg, listener);
            return;
        }
        sendUpdateNotice();
    }

    /**
     * Reports the applied software and parameter versions together with downloadSeq. A "00" reply
     * sets the TMS flag to "1", shows the success hint on the device with drawWords mode 1, and
     * notifies success.
     */
    private void sendUpdateNotice() throws Exception {
        update("参数更新成功", listener);
        MesgReq updateNoticeMesg = new MesgReq();
        updateNoticeMesg.add(slot1, notifyType)
                .add(slot2,
                        getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo))
                .add(slot3, getDeviceParamter(DeviceParamter.DeviceParamPosSN))
                .add(slot5, "0")
                .add(slot6,
                        getDeviceParamter(DeviceParamter.DeviceParamSoftVersion))
                .add(slot8, downloadSeq)
                .add(slot9,
                        getDeviceParamter(DeviceParamter.DeviceParamParamterVersion));
        byte[] tmsBytes = MesgUtil.packMesg(83, updateNoticeMesg.toString(),
                slot1);
        MposLogger.logI(tag, "TMS通知发送数据:" + updateNoticeMesg.toString());
        byte[] respBytes = send(tmsBytes);
        if (!isRespOk(respBytes, listener))
            return;
        String unPackTmsBytes = MesgUtil.unPackMesg(93, respBytes, slot1);
        if (unPackTmsBytes == null) {
            resultMesg.setSuccessFlag(false);
            resultMesg.setResultMesg("991003-数据接收失败(空)");
            notifyFail(resultMesg, listener);
            return;
        }
        MesgResp msgResp = new MesgResp(unPackTmsBytes);
        String noticeRespCode = msgResp.get(18);
        if (!"00".equals(noticeRespCode)) {
            resultMesg.setResultMesg(getErrMesg(noticeRespCode, null));
            notifyFail(resultMesg, listener);
            return;
        }
        // Once this flag is "1", needsTmsUpdate returns false and later tmsUpdate calls finish at
        // once.
        addDeviceParamter(DeviceParamter.DeviceParamTmsFlag, "1");
        resultMesg.setResultCode("000000");
        resultMesg.setSuccessFlag(true);
        resultMesg.setResultMesg(getSuccHint());
        drawWords(resultMesg.getResultMesg(), 1);
        notifySucc(resultMesg, listener);
    }

    /**
     * Field 17 is hex text. Its decoded bytes are read as GBK and split into CRLF-separated
     * key=value lines. Selected keys are cached as device parameters, then the master key is
     * loaded and the IC keys and parameters are applied.
     */
    private void loadDownloadedParams(MesgResp msgRes) throws Exception {
        String paramsStr = msgRes.get(17);
        MposLogger.logI(tag, "处理之前下载参数长度：" + (paramsStr == null ? 0 : paramsStr.length()));
        paramsStr = new String(MesgUtil.hex2byte(paramsStr), "GBK");
        MposLogger.logI(tag, "处理之后下载参数长度：" + paramsStr.length());
        // Each element is expected to hold one "=". An element with no "=" makes kv[1] throw, and
        // that error is reported as the plain 122001 error.
        String[] kvList = paramsStr.split("\r\n");
        Map<String, String> paramsMap = new HashMap<String, String>();
        for (short i = 0; i < kvList.length; i++) {
            // Splitting on every "=" keeps only the text between the first and second "=" as the
            // value.
            String[] kv = kvList[i].split("=");
            MposLogger.logI(tag, "key : " + kv[0]);
            // The master key ciphertext value is kept out of the log; its key name is still
            // logged.
            if (!"终端主密钥密文".equals(kv[0])) {
                MposLogger.logI(tag, "val : " + kv[1]);
            }
            // A repeated key keeps its last value. Keys absent from the package give null entries
            // in the device map below.
            paramsMap.put(kv[0], kv[1]);
        }
        Map<DeviceParamter, String> deviceParamsMap = new HashMap<DeviceParamter, String>();
        deviceParamsMap
                .put(DeviceParamter.DeviceParamTrmnlNo, paramsMap.get("终端号"));
        deviceParamsMap
                .put(DeviceParamter.DeviceParamMerchNo, paramsMap.get("商户号"));
        deviceParamsMap.put(DeviceParamter.DeviceParamMerchNm,
                paramsMap.get("商户名称"));
        deviceParamsMap.put(DeviceParamter.DeviceParamSoftVersion,
                paramsMap.get("软件版本号"));
        deviceParamsMap.put(DeviceParamter.DeviceParamParamterVersion,
                paramsMap.get("参数版本号"));
        deviceParamsMap.put(DeviceParamter.DeviceParamBatchNo,
                paramsMap.get("POS初始批次号"));
        // The signed date and sign flag get fixed values here, not values from the download.
        deviceParamsMap.put(DeviceParamter.DeviceParamSignedDate, "19900101000000");
        deviceParamsMap.put(DeviceParamter.DeviceParamPosYear, paramsMap.get("年份"));
        deviceParamsMap.put(DeviceParamter.DeviceParamMerchCode,
                paramsMap.get("商户编号"));
        deviceParamsMap.put(DeviceParamter.DeviceParamSignFlag, "0");
        // The parameters are cached before the master key is checked, so they remain stored even
        // if the key step throws.
        MposCacher.addParamters(deviceParamsMap);

        // 装载主密钥
        MposLogger.logI(tag, "装载主密钥");
        String trimnalMasterKeyCipher = paramsMap.get("终端主密钥密文");
        if (trimnalMasterKeyCipher == null || trimnalMasterKeyCipher.isEmpty())
            throw new Exception("终端主密钥为空");
        // A null return from the device is treated as a load failure and is reported through the
        // 122001 path.
        byte[] masterKey = mposDevice.loadMasterKey(MesgUtil
                .hex2byte(trimnalMasterKeyCipher));
        if (masterKey == null)
            throw new Exception("终端主密钥加载失败");

        MposLogger.logI(tag, "装载主密钥完成");
        MposLogger.logI(tag, "初始化存储器");
        MposLogger.logI(tag, "初始化存储器结果成功");
        String caKey1 = paramsMap.get("IC公钥01");
        String caKey2 = paramsMap.get("IC公钥02");
        String caKey3 = paramsMap.get("IC公钥03");

        String iccParam1 = paramsMap.get("IC参数01");
        MposLogger.logI(tag, "IC参数01 : " + iccParam1);
        String iccParam2 = paramsMap.get("IC参数02");
        MposLogger.logI(tag, "IC参数02 : " + iccParam2);
        String iccParam3 = paramsMap.get("IC参数03");
        MposLogger.logI(tag, "IC参数03 : " + iccParam3);
        String iccParam4 = paramsMap.get("IC参数04");
        MposLogger.logI(tag, "IC参数04 : " + iccParam4);
        applyIccConfig(caKey1, caKey2, caKey3, iccParam1, iccParam2,
                iccParam3, iccParam4);
    }

    /**
     * Clears the existing CA keys and AIDs before adding the new ones. Null entries are skipped,
     * so a package with no IC entries leaves both lists empty.
     */
    private void applyIccConfig(String caKey1, String caKey2, String caKey3,
                                String iccParam1, String iccParam2, String iccParam3,
                                String iccParam4) throws Exception {
        // 清除全部公钥
        mposDevice.clearAllCAPublicKey(null);
        if (caKey1 != null) {
            addCaPublicKey(caKey1);
        }
        if (caKey2 != null) {
            addCaPublicKey(caKey2);
        }
        if (caKey3 != null) {
            addCaPublicKey(caKey3);
        }
        // 清除全部应用参数
        mposDevice.clearAllAID();
        if (iccParam1 != null) {
            addIccParameter(iccParam1);
        }
        if (iccParam2 != null) {
            addIccParameter(iccParam2);
        }
        if (iccParam3 != null) {
            addIccParameter(iccParam3);
        }
        if (iccParam4 != null) {
            addIccParameter(iccParam4);
        }
    }

    /**
     * Every CA key is added under the same fixed RID, whatever the key data contains. The boolean
     * result is only logged, so a rejected key does not stop the update.
     */
    private void addCaPublicKey(String caKey) throws Exception {
        byte[] rid = MesgUtil.hex2byte("A000000333");
        byte[] cakey = MesgUtil.hex2byte(caKey);
        boolean result = mposDevice.addPulbicKey(rid, cakey);
        MposLogger.logI(tag, "add addPublicKey status " + result);
    }

    /**
     * As with the CA keys, a false result from the device is logged and the update carries on.
     */
    private void addIccParameter(String iccParam) throws Exception {
        byte[] cakey = MesgUtil.hex2byte(iccParam);
        boolean result = mposDevice.addICCParameter(cakey);
        MposLogger.logI(tag, "add addICCParameter status " + result);
    }

    /**
     * Failure moves the device status back to CONNECTING, calls the listener, then shows the
     * failure text using drawWords mode 2.
     */
    @Override
    protected void notifyFail(ResultMesg resultMesg,
                              BaseListener listener) {
        setMposStatus(MposManager.MposStatus.CONNECTING);
        listener.fail(resultMesg);
        drawWords(resultMesg.getResultMesg(),
                2);
    }

    /**
     * Success also sets the status to CONNECTING. Nothing is drawn here; sendUpdateNotice draws
     * its own success text before calling this.
     */
    @Override
    protected void notifySucc(ResultMesg resultMesg,
                              BaseListener listener) {
        setMposStatus(MposManager.MposStatus.CONNECTING);
        listener.success(resultMesg);
    }

    @Override
    protected String getErrHint() {
        return "TMS更新失败";
    }

    @Override
    protected String getSuccHint() {
        return "TMS更新成功";
    }

    /**
     * Any flag value other than exactly "1", including null, counts as needing an update.
     */
    private boolean needsTmsUpdate() {
    	return !"1".equals(getDeviceParamter(DeviceParamter.DeviceParamTmsFlag));
    }

    /**
     * The reply is compared by reference with the three inherited sentinel arrays. Each match sets
     * its own error code and triggers notifyFail, while any other array, including an empty one,
     * passes.
     */
    @Override
    protected boolean isRespOk(byte[] respBytes,
            BaseListener listener) {
        boolean toReturn = false;
        if (this.POSP_CONNECT_FAIL == respBytes) {
            resultMesg.setErrXXXXXX("991000-网络连接失败");
        } else if (this.POSP_SEND_DATA_FAIL == respBytes) {
            resultMesg.setErrXXXXXX("991001-数据发送失败");
        } else if (this.POSP_RECEIVE_DATA_FAIL == respBytes) {
            resultMesg.setErrXXXXXX("991006-网络请求超时,请重试");
        } else {
            toReturn = true;
        }
        if (!toReturn) {
            notifyFail(resultMesg, listener);
        }
        return toReturn;
    }
}
