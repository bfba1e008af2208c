/*
 * Queries a card's balance. checkBalance starts a card read with a zero amount; the base class
 * then calls inputPinSucc, which builds the request, MACs and sends it, and passes the reply to
 * handleBalanceResponse. isRespOk is overridden so that a receive failure shows a balance-specific
 * message. Results go to balanceListener, saved by checkBalance, while the card-check failure and
 * the progress update use the listener passed to inputPinSucc.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;

import java.util.Arrays;

/**
 * 余额查询接口
 *
 */
public class CheckBalanceService extends BaseService implements CheckBalance {

    /**
     * Prompt for the card read; it has no format specifiers, so String.format returns it
     * unchanged.
     */
    private final String prompt = "请刷卡/插入IC卡";

    private CheckBalanceListener balanceListener;

    @Override
    public void checkBalance(CheckBalanceListener listener) {

        if (!init(listener)) {
            return;
        }

        this.balanceListener = listener;

        // A balance query has no amount, so zero is passed.
        startSwipeCard(0, String.format(prompt), inputPinMsg, listener);

    }

    @Override
    protected void inputPinSucc(MposCardInfo card, ReadCardListener listener) {


        // IC cards without a sequence number are refused as fallback reads with 981009 before
        // anything is sent.
        if (card.isICCard()) {
            String iccSn = card.getIcCardSeqNumber();
            if (iccSn == null || iccSn.length() == 0) {
                resultMesg.setErrXXXXXX("981009-不允许降级交易，请插入IC卡");
                notifyFail(resultMesg, listener);
                return;
            }
        }


        // The progress text is drawn on the device and sent to the listener before the host is
        // contacted.
        drawWords("联机交易中，请稍后", 30);
        update("联机交易中，请稍后", listener);
        String terminal = getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
        String merchNo = getDeviceParamter(DeviceParamter.DeviceParamMerchNo);
        String batchNo = getBatchNo();

        mesgReq = new MesgReq();
        // Field 60 uses getBatchNo() from the base class, not the device batch parameter the
        // cancel services read.
        mesgReq.add(3, "310000")
                .add(11, getIncreaseFlowNo())
                .add(25, "00") // 服务点条件码
                .add(35, card.getTrack2Data())
                .add(41, terminal)
                .add(42, merchNo)
                .add(49, "156")
                .add(60, "01|" + batchNo + "|000501");

        if (!card.isICCard()) {

            // Without PIN entry only field 22 is set; with a PIN, field 22 takes a different value
            // and fields 26 and 52 are added.
            if (Arrays.equals(NOPIN_BYTE, card.getEncrypPin())) {
                mesgReq.add(22, "022");


            } else {

                mesgReq.add(22, "021")
                        .add(26, "6")
                        .add(52, card.getEncrypPin());

            }

            if (card.getTrack3Data() != null) {
                mesgReq.add(36, card.getTrack3Data());
            }
        } else {
            String securityControlInfo = "2000000000000000";
            mesgReq.add(53, securityControlInfo).add(2, card.getAccount());

            if (Arrays.equals(NOPIN_BYTE, card.getEncrypPin())) {
                mesgReq.add(22, "052");

            } else {

                mesgReq.add(22, "051");
                mesgReq.add(26, "6").add(52, card.getEncrypPin());

            }

            String iccSn = card.getIcCardSeqNumber();
            mesgReq.add(23, iccSn);
            mesgReq.add(55, card.getIcTag55Data());
            mesgReq.add(14, card.getIcCardExpDate().substring(0, 4));
        }

        // Field 64 is present but empty when the MAC input is packed, then replaced by the
        // computed MAC before the message is packed again and sent.
        mesgReq.add(64, ""); // mac

        byte[] macData = MesgUtil.packMac(17, mesgReq.toString(), 1);

        macData = callMac(macData);

        // When isMacOK fails nothing is sent and no further notification is made here.
        if (isMacOK(macData, balanceListener)) {

            mesgReq.replace(64, macData);

            byte[] respData = send(MesgUtil.packMesg(17, mesgReq.toString(), 1));

            handleBalanceResponse(respData, card);

        }
    }

    /**
     * 接收失败时给出余额查询专用的提示
     */
    @Override
    protected boolean isRespOk(byte[] respData, BaseListener listener) {
        boolean ok = true;

        // The reply is compared by identity with the base class's failure arrays, so only those
        // exact instances count as failures; any other array, even an empty one, goes on to
        // unpacking.
        if (POSP_CONNECT_FAIL == respData) {
            ok = false;
            resultMesg.setErrXXXXXX("991000-网络连接失败");

        } else if (POSP_SEND_DATA_FAIL == respData) {
            ok = false;
            resultMesg.setErrXXXXXX("991001-数据发送失败");

        } else if (POSP_RECEIVE_DATA_FAIL == respData) {
            ok = false;
            // A receive failure gets the balance-specific 991005 text; connect and send failures
            // keep their general codes.
            resultMesg.setErrXXXXXX("991005-余额查询失败，请重试");
        }

        if (!ok) {
            notifyFail(resultMesg, listener);
        }

        return ok;
    }

    private void handleBalanceResponse(byte[] respData, MposCardInfo card) {

        if (!isRespOk(respData, balanceListener)) {
            return;
        }

        String respBody = MesgUtil.unPackMesg(27, respData, 1);

        // A null unpack result fails with 991003.
        if (respBody == null) {
            resultMesg.setSuccessFlag(false);
            resultMesg.setResultMesg("991003-数据接收失败(空)");
            notifyFail(resultMesg, balanceListener);
            return;
        }

        MesgResp resp = new MesgResp(respBody);


        // The MAC is verified only on a "00" reply; a failed MAC gives the 999998 message.
        if ("00".equals(resp.get(39))) {

            // mac
            if (!this.verifyRespMac(27, respData, resp.get(64))) {

                resultMesg.setErrXXXXXX("999998-请到交易汇总中确认此笔交易状态");
                notifyFail(resultMesg, balanceListener);
                return;
            }


            // 域54余额解析，非"C"时为负数
            long balance = Long.parseLong(resp.get(54, 4));
            // The balance is part 4 of field 54 parsed as a long and is negated unless part 3 is
            // "C"; e.g. digits "000000012345" with any other indicator give -12345 before toYuan
            // formats it.
            if (!"C".equals(resp.get(54, 3))) {
                balance = -balance;
            }
            // The formatted balance becomes the result message passed to the listener and drawn on
            // the device.
            String blanceStr = toYuan(balance);
            resultMesg.setSuccessFlag(true);
            resultMesg.setResultCode("000000");
            resultMesg.setResultMesg(blanceStr);
            resultMesg.setResultMesg("" + blanceStr);

            notifySucc(resultMesg, balanceListener);
            drawWords(resultMesg.getResultMesg(), 2);


        } else {
            String errCode = resp.get(39);
            // Response code 55 gets a fixed wrong-password text; other codes use field 56.
            if ("55".equals(errCode)) {

                resultMesg.setResultMesg(getErrMesg(errCode, "密码错误"));

            } else {

                resultMesg.setResultMesg(getErrMesg(errCode, resp.get(56)));

            }
            notifyFail(resultMesg, balanceListener);
        }


    }

    @Override
    protected String getSuccHint() {
        return "查询余额成功";
    }

    @Override
    protected String getErrHint() {
        return "查询余额失败";
    }
}
