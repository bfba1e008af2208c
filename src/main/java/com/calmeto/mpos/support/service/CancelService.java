/*
 * Reverses a consumption recorded locally, found by its flow number through queryConsumeRecord.
 * cancel loads the record and starts a card read. The base class then calls inputPinSucc, which
 * runs the base handling and then sendCancelRequest to build, MAC and send the request, and
 * handleCancelResponse reports the result. Fields 37, 38 and 61 are filled from the stored record.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.model.TradeRecordModel;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposLogger;

import java.util.Arrays;

/**
 * 撤销本地记录的消费交易
 */
public class CancelService extends BaseService implements Cancel {


    /**
     * Amount of the stored record, used for the prompt and for field 4.
     */
    private long amount;

    /**
     * Record being reversed; its reference, getAccoNo value, batch and flow numbers fill fields
     * 37, 38 and 61.
     */
    private TradeRecordModel tradeRecord;

    private String cancelFormat = "撤销￥:%s";
    private CancelListener listener;


    @Override
    public void cancel(String flowNo, CancelListener listener) {

        if (!init(listener)) {
            return;
        }

        this.listener = listener;

        // A missing record fails with 2200001 before the card is read.
        tradeRecord = queryConsumeRecord(flowNo);

        if (tradeRecord == null) {
            resultMesg.setErrXXXXXX("2200001-此交易不存在/或已撤销");
            notifyFail(resultMesg, listener);
            return;
        }

        // The stored amount must parse as a long, or parseLong throws before the card read.
        amount = Long.parseLong(tradeRecord.getAmount());

        startSwipeCard(amount, String.format(cancelFormat, toYuan(amount)), inputPinMsg, listener);
    }

    //刷卡输密码成功
    @Override
    protected void inputPinSucc(MposCardInfo card, ReadCardListener listener) {
        // The base handling runs before the request is built.
        super.inputPinSucc(card, listener);
        //撤销下一步
        sendCancelRequest(card);
    }

    /**
     * 撤销交易
     *
     * @param card
     */
    private void sendCancelRequest(MposCardInfo card) {

        try {

            // 批次号
            String batchNo = getDeviceParamter(DeviceParamter.DeviceParamBatchNo);
            // 终端号
            String terminal = getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
            String merchNo = getDeviceParamter(DeviceParamter.DeviceParamMerchNo);

            mesgReq = new MesgReq();
            // The encrypted PIN goes into field 52 for every card; only fields 22 and 26 vary with
            // PIN entry below.
            mesgReq.add(3, "200000")
                    .add(4, formatAmount(amount))
                    .add(11, getIncreaseFlowNo())
                    .add(25, "00") // 服务点条件码
                    .add(37, tradeRecord.getReferNo())
                    .add(41, terminal)
                    .add(42, merchNo)
                    .add(38, tradeRecord.getAccoNo())
                    .add(49, "156")
                    .add(35, card.getTrack2Data())
                    .add(52, card.getEncrypPin());

            if (!card.isICCard()) {

                if (Arrays.equals(NOPIN_BYTE, card.getEncrypPin())) {
                    mesgReq.add(22, "022");
                } else {
                    mesgReq.add(22, "021").add(26, "6");
                }

                if (card.getTrack3Data() != null) {
                    // Track-3 data is passed on as read, without the reformatting
                    // CancelOuterService applies.
                    mesgReq.add(36, card.getTrack3Data());
                }

            } else {

                String securityControlInfo = "2000000000000000";
                mesgReq.add(53, securityControlInfo).add(2, card.getAccount());

                if (Arrays.equals(NOPIN_BYTE, card.getEncrypPin())) {
                    mesgReq.add(22, "052");
                } else {
                    mesgReq.add(22, "051").add(26, "6");
                }

                // The expiry date needs at least four characters or substring throws, which the
                // catch turns into 991004.
                mesgReq.add(23, card.getIcCardSeqNumber())
                        .add(55, card.getIcTag55Data())
                        .add(14, card.getIcCardExpDate().substring(0, 4));
            }


            // Field 60 uses the device's current batch and field 61 names the original
            // transaction. Field 64 starts empty so the MAC input has it present, and is replaced
            // with the MAC before sending.
            mesgReq.add(60, "23|" + batchNo + "|000501")
                    .add(61, tradeRecord.getBatchNo() + "|" + tradeRecord.getFlowNo())
                    .add(64, "");

            byte[] macData = MesgUtil.packMac(14, mesgReq.toString(), 1);

            macData = callMac(macData);

            if (isMacOK(macData, listener)) {

                mesgReq.replace(64, macData);

                byte[] respData = send(MesgUtil.packMesg(14, mesgReq.toString(), 1));

                handleCancelResponse(respData);

            }

        } catch (Exception e) {

            // Any exception while building or sending ends the flow with 991004.
            resultMesg.setErrXXXXXX("991004-数据处理出错");
            notifyFail(resultMesg, listener);
        }

    }

    private void handleCancelResponse(byte[] respData) {

        if (!isRespOk(respData, listener)) {
            return;
        }

        String messBody = MesgUtil.unPackMesg(24, respData, 1);

        // A null unpack result fails with 991003.
        if (messBody == null) {
            resultMesg.setSuccessFlag(false);
            resultMesg.setResultMesg("991003-数据接收失败(空)");
            notifyFail(resultMesg, listener);
            return;
        }

        MesgResp resp = new MesgResp(messBody);

        // The MAC is checked only for a "00" reply; a rejection is reported from fields 39 and 56
        // without MAC verification.
        if ("00".equals(resp.get(39))) {

            if (!this.verifyRespMac(24, respData, resp.get(64))) {
                MposLogger.logI(tag, "mac 验证失败");
                resultMesg.setErrXXXXXX("999998-请到交易汇总中确认此笔交易状态");
                notifyFail(resultMesg, listener);
                return;
            }

            // Success uses code 000000 and the hint, which is also drawn on the device.
            resultMesg.setSuccessFlag(true);
            resultMesg.setResultCode("000000");
            resultMesg.setResultMesg(getSuccHint());
            notifySucc(resultMesg, listener);
            drawWords(resultMesg.getResultMesg(), 2);

        } else {
            resultMesg.setResultMesg(getErrMesg(resp.get(39), resp.get(56)));
            notifyFail(resultMesg, listener);
        }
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
