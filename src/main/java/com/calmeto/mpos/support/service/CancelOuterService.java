/*
 * Reverses an earlier card transaction whose reference, authorisation, batch and flow numbers come
 * from a caller-supplied CancelOuterModel rather than a local record. cancel checks the model and
 * starts a card read; the base class then calls inputPinSucc, which refuses IC cards without a
 * sequence number and hands off to sendCancelRequest. sendCancelRequest builds the request,
 * collects a signature, MACs and sends it, and handleCancelResponse checks the reply. When the
 * reply flags a confirmation, DealConfirmService runs and confirmListener finishes the flow.
 * cardInfo, respMesg and listener are fields so that this callback can still reach the card, the
 * reply and the caller.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.OrderModel;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.model.CancelOuterModel;
import com.calmeto.mpos.support.model.ConfirmModel;
import com.calmeto.mpos.support.model.Supplyment;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposLogger;

import java.util.Arrays;

/**
 * 外部撤销交易
 */
public class CancelOuterService extends BaseService implements CancelOuter {


    /**
     * Amount parsed from the model; drives the card-reader prompt and is formatted into field 4.
     */
    private long amount;
    /**
     * Order number of the original transaction, set while the request is built and reused for
     * field 59 and for the confirmation request.
     */
    private String orderNo;
    /**
     * Original flow and batch numbers from the model, passed on to the confirmation request; the
     * request itself reads them straight from cancelModel.
     */
    private String flowNo;
    private String batchNo;

    private String cancelFormat = "撤销￥:%s";
    /**
     * Reply and card saved before confirmation so confirmListener can build the receipt once the
     * confirmation succeeds.
     */
    private MesgResp respMesg;
    private MposCardInfo cardInfo;

    /**
     * Caller's listener; sendCancelRequest may replace it with the one returned by supplySign, and
     * every later notification goes to the replacement.
     */
    private CancelListener listener;
    private CancelOuterModel cancelModel;


    @Override
    public void cancel(CancelOuterModel model, CancelListener listener) {

        // init reports its own failure to the listener, so this method only returns.
        if (!init(listener)) {
            return;
        }
        this.listener = listener;

        // A null model fails with 2200002 before any card read starts.
        if (model == null) {
            resultMesg.setErrXXXXXX("2200002-此交易不存在/");
            notifyFail(resultMesg, listener);
            return;
        }

        this.cancelModel = model;
        batchNo = model.getBatchNo();
        flowNo = model.getFlowNo();
        // Long.parseLong throws on a non-numeric or empty amount before the card read starts.
        amount = Long.parseLong(model.getAmount());
        startSwipeCard(amount, String.format(cancelFormat, toYuan(amount)), inputPinMsg, listener);
    }

    //刷卡输密码成功
    @Override
    protected void inputPinSucc(MposCardInfo card, ReadCardListener listener) {
        //降级交易
        if (card.isICCard()) {
            // An IC card without a sequence number is treated as a fallback read and refused with
            // 981009, so no request is sent.
            String iccSn = card.getIcCardSeqNumber();
            if (iccSn == null || iccSn.length() == 0) {
                resultMesg.setErrXXXXXX("981009-不允许降级交易，请插入IC卡");
                notifyFail(resultMesg, listener);
                return;
            }
        }
        //撤销下一步
        sendCancelRequest(card);
    }

    /**
     * 组装并发送撤销交易报文
     *
     * @param card
     */
    private void sendCancelRequest(MposCardInfo card) {

        try {

            //批次号
            String batchNo = getDeviceParamter(DeviceParamter.DeviceParamBatchNo);
            //终端号
            String terminal = getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
            String merchNo = getDeviceParamter(DeviceParamter.DeviceParamMerchNo);
            String merchCode = getDeviceParamter(DeviceParamter.DeviceParamMerchCode);

            mesgReq = new MesgReq();
            // Fields shared by magstripe and IC cards; the reference and authorisation numbers
            // come from the caller's model.
            mesgReq.add(3, "200000")
                    .add(4, formatAmount(amount))
                    .add(11, getIncreaseFlowNo())
                    .add(25, "00") // 服务点条件码
                    .add(37, cancelModel.getReferNo())
                    .add(41, terminal)
                    .add(42, merchNo)
                    .add(38, cancelModel.getAuthNo())
                    .add(49, "156")
                    .add(35, card.getTrack2Data());

            if (!card.isICCard()) {

                // NOPIN_BYTE marks a read without PIN entry: then only field 22 is set; otherwise
                // field 22 gets a different value and the encrypted PIN goes in field 52 with
                // field 26 set.
                if (Arrays.equals(NOPIN_BYTE, card.getEncrypPin())) {
                    mesgReq.add(22, "022");
                } else {
                    mesgReq.add(22, "021")
                            .add(52, card.getEncrypPin())
                            .add(26, "6");
                }

                if (card.getTrack3Data() != null) {

                    // Track-3 data under 60 bytes is hex-encoded, its last 8 hex characters (4
                    // bytes) dropped, each 'D' turned into '=', and the text hex-encoded again as
                    // ASCII; e.g. 30 bytes give 60 hex characters, 52 after trimming and 104 after
                    // re-encoding. Longer data goes into field 36 as read.
                    if (card.getTrack3Data().length < 60) {
                        String strTrack3 = MesgUtil.byte2hex(card.getTrack3Data());
                        strTrack3 = strTrack3.substring(0, strTrack3.length() - 8);
                        strTrack3 = strTrack3.replace("D", "=");
                        mesgReq.add(36, MesgUtil.byte2hex(strTrack3.getBytes()));
                    } else {
                        mesgReq.add(36, card.getTrack3Data());
                    }
                }

            } else {

                // IC cards add field 53 and the account number in field 2, then the sequence
                // number, tag-55 data and expiry date below.
                String securityControlInfo = "2000000000000000";
                mesgReq.add(53, securityControlInfo).add(2, card.getAccount());

                if (Arrays.equals(NOPIN_BYTE, card.getEncrypPin())) {
                    mesgReq.add(22, "052");
                } else {
                    mesgReq.add(22, "051")
                            .add(52, card.getEncrypPin())
                            .add(26, "6");
                }

                String icCardSn = card.getIcCardSeqNumber();
                // The expiry date needs at least four characters; a shorter or null value throws
                // and the catch reports 991004.
                mesgReq.add(23, icCardSn)
                        .add(55, card.getIcTag55Data())
                        .add(14, card.getIcCardExpDate().substring(0, 4));
            }

            this.orderNo = cancelModel.getOrderNo();
            mesgReq.add(46, "123456|defuser|3|" + merchCode + "|null")
                    .add(59, "150|" + orderNo);


            // Field 60 takes the device's current batch number, since the local batchNo shadows
            // the field, while field 61 carries the original transaction's batch and flow numbers.
            // Field 64 is added empty so the MAC input is packed with it present.
            mesgReq.add(60, "23|" + batchNo + "|000501")
                    .add(61, cancelModel.getBatchNo() + "|" + cancelModel.getFlowNo())
                    .add(64, "");

            // supplySign may let the cardholder cancel the signature, which ends the flow with
            // 981008; otherwise it returns the listener to use from here on.
            Supplyment procced = supplySign(card, listener);
            if (procced.isCancel()) {
                resultMesg.setErrXXXXXX("981008-取消签名");
                notifyFail(resultMesg, listener);
                return;
            } else {
                // This reassigns the listener field; if the returned listener is not a
                // CancelListener the cast throws and the catch reports 991004.
                listener = (CancelListener) procced.getReadCardListener();

                update("联机交易中，请稍后", listener);

                // The MAC is computed over the packed request and checked by isMacOK. Only then is
                // it written into field 64 and the message packed again and sent, so the MAC must
                // exist before the final pack.
                byte[] macData = MesgUtil.packMac(14, mesgReq.toString(), 1);

                macData = callMac(macData);

                if (isMacOK(macData, listener)) {

                    mesgReq.replace(64, macData);

                    byte[] respData = send(MesgUtil.packMesg(14, mesgReq.toString(), 1));

                    handleCancelResponse(respData, card);
                }
            }
        } catch (Exception e) {
            // Any exception while building, signing or sending ends the flow with 991004.
            resultMesg.setErrXXXXXX("991004-数据处理出错");
            notifyFail(resultMesg, listener);
        }
    }

    /**
     * 处理结果
     *
     * @param respData
     * @param card
     */
    private void handleCancelResponse(byte[] respData, MposCardInfo card) {

        // isRespOk reports transport failures to the listener itself.
        if (!isRespOk(respData, listener)) {
            return;
        }

        String messBody = MesgUtil.unPackMesg(24, respData, 1);

        // An unreadable reply leaves the cancellation's outcome unknown, so the cardholder is told
        // to check the transaction summary.
        if (messBody == null) {
            resultMesg.setSuccessFlag(false);
            resultMesg.setResultMesg("999998-请到交易汇总中确认此笔交易状态");
            notifyFail(resultMesg, listener);
            return;
        }

        MesgResp resp = new MesgResp(messBody);

        // The MAC is verified before the response code, so a reply that fails the MAC check is
        // never interpreted.
        if (!this.verifyRespMac(24, respData, resp.get(64))) {
            MposLogger.logI(tag, "mac 验证失败");
            resultMesg.setErrXXXXXX("999998-请到交易汇总中确认此笔交易状态");
            notifyFail(resultMesg, listener);
            return;
        }

        if (!"00".equals(resp.get(39))) {
            resultMesg.setResultMesg(getErrMesg(resp.get(39), resp.get(56)));
            notifyFail(resultMesg, listener);
            return;
        }

        // 标识位为01时需要先进行交易确认
        String flag = resp.get(46, 0, true);

        // When part 0 of field 46 is "01", the cancellation completes only after
        // DealConfirmService confirms it; the card and reply are stored first for confirmListener.
        if ("01".equals(flag)) {

            this.cardInfo = card;
            this.respMesg = resp;

            // 交易确认
            DealConfirmService service = new DealConfirmService();
            // The confirmation uses the same host address and port as this service.
            service.setIpPort(ip, port); // 继承网络

            ConfirmModel confirm = new ConfirmModel();
            // The confirmation amount comes from reply field 4, re-parsed and formatted, not from
            // the requested amount.
            confirm.setAmount(formatAmount(Long.parseLong(resp.get(4))));
            confirm.setOrderNo(orderNo);
            // These are the original batch and flow numbers from the model, not the device batch
            // sent in field 60.
            confirm.setsBatchNo(batchNo);
            confirm.setsFlowNo(flowNo);

            confirm.setDomain3("200000");
            confirm.setAddress(cancelModel.getAddress());
            service.confirm(confirm, confirmListener);

        } else {
            onCancelSuccess(card, resp);
        }
    }

    /**
     * Only result code "00" completes the cancellation. Any other code, or a fail callback, maps
     * the code and message through getErrMesg and fails to the stored listener. Progress updates
     * from the confirmation are ignored.
     */
    private DealConfirmListener confirmListener = new DealConfirmListener() {
        @Override
        public void success(ResultMesg result) {
            String code = result.getResultCode();
            if ("00".equals(code)) {
                onCancelSuccess(cardInfo, respMesg);
            } else if ("80".equals(code)) {
                result.setResultMesg(getErrMesg(result.getResultCode(), result.getResultMesg()));
                notifyFail(result, listener);
            } else {
                result.setResultMesg(getErrMesg(result.getResultCode(), result.getResultMesg()));
                notifyFail(result, listener);
            }
        }

        @Override
        public void update(String msg) {
        }

        @Override
        public void fail(ResultMesg result) {
            result.setResultMesg(getErrMesg(result.getResultCode(), result.getResultMesg()));
            notifyFail(result, listener);
        }
    };


    private void onCancelSuccess(MposCardInfo card, MesgResp resp) {

        // CardBank
        String cardBank = getICCBankName(resp.get(44));

        // 卡号脱敏
        String accountNo = resp.get(2);
        // Reply field 2 is masked to its first six and last four characters, e.g.
        // "1234567890123456" becomes "123456******3456"; it needs at least ten characters or
        // substring throws.
        accountNo = accountNo.substring(0, 6) + "******" + accountNo.substring(accountNo.length() - 4);

        // 本地时间
        StringBuffer transTm = new StringBuffer();
        // The date is getYear() followed by reply field 13, giving the yyyyMMdd form noted here;
        // the time is field 12 as received.
        transTm.append(getYear() + resp.get(13)); // yyyyMMdd
        transTm.indexOf("/", 4);
        transTm.indexOf("/", 7);
        StringBuffer time = new StringBuffer();
        time.append(resp.get(12));
        time.indexOf(":", 2);
        time.indexOf(":", 5);

        String icTC = "";        //IC卡应用密文TC
        String icTVR = "";        //IC卡终端验证结果（TVR）
        String icAID = "";        //IC卡应用标识AID
        String icATC = "";        //IC卡交易序列计数器ATC
        String icTSI = "";        //IC卡交易状态信息TSI

        String icAPPLAB = "";     //IC卡应用标签
        String icAPPNM = "";      //IC卡应用名称
        // IC receipt data is hex-encoded from the card; for magstripe cards these stay empty
        // strings.
        if (card.isICCard()) {
            icTC = MesgUtil.byte2hex(card.getIcTC());
            icTVR = MesgUtil.byte2hex(card.getIcTVR());
            icAID = MesgUtil.byte2hex(card.getIcAID());
            icATC = MesgUtil.byte2hex(card.getIcATC());
            icTSI = MesgUtil.byte2hex(card.getIcTSI());
            icAPPLAB = card.getIcAPPLAB();     //IC卡应用标签
            icAPPNM = card.getIcAPPNM();       //IC卡应用名称
        }

        // The receipt joins the device's merchant and terminal parameters with the reply: part 1
        // of field 60, fields 11, 4, 37 and 38, and the masked account.
        OrderModel orderModel = new OrderModel(""
                , getDeviceParamter(DeviceParamter.DeviceParamMerchNm)
                , getDeviceParamter(DeviceParamter.DeviceParamMerchNo)
                , getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo)
                , resp.get(60, 1), resp.get(11)
                , ""
                , resp.get(4) // 金额
                , OrderModel.OrderType.Cancel, resp.get(37), resp.get(38)
                , accountNo, cardBank, transTm.toString(), time.toString(), "001", card.isICCard()
                , icTC
                , icTVR
                , icAID
                , icATC
                , icTSI
                , icAPPLAB
                , icAPPNM
        );

        // Success is reported with code 000000 before the hint is drawn on the device screen.
        resultMesg.setSuccessFlag(true);
        resultMesg.setOrderModel(orderModel);
        resultMesg.setResultMesg(getSuccHint());
        resultMesg.setResultCode("000000");

        notifySucc(resultMesg, listener);

        drawWords(resultMesg.getResultMesg(), 2);
    }


    @Override
    protected String getSuccHint() {
        return "撤销成功";
    }

    @Override
    protected String getErrHint() {
        return "撤销失败";
    }

}
