/*
 * Runs one card-reading transaction on a WP30 terminal through a request/reply connector. readCard
 * sends an init request, then the amount, then a read-card request, and uses the reported card
 * type to choose the next step: PIN entry for stripe reads, or the EMV flow for chip reads. Each
 * exchange serializes a request, sends it, receives a reply and deserializes it. A result code
 * other than "00" ends the flow with a log line and, at some steps, a listener callback. cancel()
 * shares the readingActive and cancelRequested flags with the read steps, and emvSecondIssuance
 * later adds to the card info that readCard built.
 */
package com.calmeto.mpos.support.wp30;

import android.util.Log;

import com.zallalin.telephone.protocol.entity.FontStyleEnum;
import com.zallalin.telephone.protocol.entity.HorizontalAlignEnum;
import com.zallalin.telephone.protocol.entity.ReadCardType;
import com.zallalin.telephone.protocol.entity.VerticalAlignEnum;
import com.zallalin.telephone.protocol.exception.MessageSerializationException;
import com.zallalin.telephone.protocol.pos.entity.PosCurrentOperationStepType;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.ByteUtils;
import unnamed.EmvRequest;
import unnamed.EmvResponse;
import unnamed.ErrorCodeTable;
import unnamed.PinRequest;
import unnamed.PinResponse;
import unnamed.PosResponse;
import unnamed.PromptMessages;
import unnamed.ReadCardRequest;
import unnamed.ReadCardResponse;
import unnamed.ReadyRequest;
import unnamed.AmountMessage;
import unnamed.QueryResponse;
import unnamed.SecondIssuanceRequest;
import unnamed.SecondIssuanceResponse;
import unnamed.CancelRequest;
import unnamed.CancelResponse;
import unnamed.StepResponse;
import unnamed.TextFormat;
import unnamed.TlvParser;
import unnamed.TransactionResponse;
import unnamed.Wp30Connector;

public class WP30CardReader implements MPosCardReader {

    /**
     * Every method in this class sends its request on this one connector and then reads the reply
     * from it, so exchanges follow each other as request, reply.
     */
    private Wp30Connector device;

    /**
     * Starts true, is set true again by readCard, and is cleared only after a PIN block or EMV
     * result has been delivered successfully. cancel() sends its command only while this is true,
     * so a cancel after a failed read still goes out.
     */
    private boolean readingActive = true;

    /**
     * Set by cancel() after it sends its command. The read-card, PIN and EMV steps check it right
     * after sending their own request; if it is set, they clear it and return without calling
     * receive.
     */
    private boolean cancelRequested = false;

    /**
     * readCard creates a new object here once the amount is accepted. The later steps and
     * emvSecondIssuance all add to this same instance, so emvSecondIssuance depends on an earlier
     * readCard.
     */
    private MposCardInfo cardInfo;

    /**
     * Kept from the last readCard call so that emvSecondIssuance can report its result to the same
     * listener.
     */
    private MposCardListener cardListener;

    public WP30CardReader(Wp30Connector device) {
        this.device = device;
    }

    @Override
    public void cancel() {
        if (readingActive) {
            try {
                Log.i(getClass().getSimpleName(),"-------取消刷卡(取消操作（E0H）指令)-------");
                CancelRequest cancelRequest = new CancelRequest();
                byte[] result;
                result = cancelRequest.serialize();
                device.send(result);

                // The flag is set only after the send has succeeded. A read step that has just
                // sent its own request sees the flag and skips its receive.
                cancelRequested = true;

                byte[] reqdata = device.receive();
                CancelResponse cancelResponse = new CancelResponse();
                cancelResponse.deserialize(reqdata);
                // A null result code counts as success here, as it does in every exchange in this
                // class. A failed cancel is only logged and leaves both flags as they are.
                if (cancelResponse.getResultCode() != null && !"00".equals(cancelResponse.getResultCode())) {
                    String respMessage = ErrorCodeTable.getMessages().get(cancelResponse.getResultCode());
                    Log.i(getClass().getSimpleName(),"返回信息不成功:" + respMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                /** 设备断开连接 **/
                device.handleClosed();
            }
        }

    }

    @Override
    public void emvSecondIssuance(String authorisationData, byte[] field55, byte[] field56, byte[] field57) {
        try {
            Log.i(getClass().getSimpleName(),"-------IC卡二次授权(EMV联机数据处理（53H）)-------"
            );
            SecondIssuanceRequest entity = new SecondIssuanceRequest();
            String status = "00";

            entity.setStatus(status);

            String hexFiled55 = "";
            if (field55 != null) {
                hexFiled55 = ByteUtils.toCompactHex(field55);
            }
            String hexFiled56 = "";
            if (field56 != null) {
                hexFiled56 = ByteUtils.toCompactHex(field56);
            }
            String hexFiled57 = "";
            if (field57 != null) {
                hexFiled57 = ByteUtils.toCompactHex(field57);
            }
            String data = hexFiled55 + hexFiled56 + hexFiled57;
            entity.setData(data);
            byte[] result;
            result = entity.serialize();

            device.send(result);

            byte[] reqdata = device.receive();
            SecondIssuanceResponse secondIssuanceResponse = new SecondIssuanceResponse();
            secondIssuanceResponse.deserialize(reqdata);
            // A non-"00" reply is only logged, and the listener gets no callback. On success,
            // emvSecondIssuanceSuccess is called even when the reply carries no data, in which
            // case no tags are parsed.
            if (secondIssuanceResponse.getResultCode() != null && !"00".equals(secondIssuanceResponse.getResultCode())) {
                String respMessage = ErrorCodeTable.getMessages().get(secondIssuanceResponse.getResultCode());
                Log.i(getClass().getSimpleName(),"返回信息不成功:" + respMessage);
            } else {
                String icTag55Data = null;
                if (secondIssuanceResponse.getData() != null) {
                    icTag55Data = ByteUtils.toCompactHex(secondIssuanceResponse.getData());
                }

                if (!isEmpty(icTag55Data)) {
                    parseIcTags(icTag55Data, cardInfo);
                }
                cardListener.emvSecondIssuanceSuccess(cardInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();

            /** 设备断开连接 **/
            device.handleClosed();
        }
    }

    @Override
    public void setInputPinMsg(String msg) {
        PromptMessages.firstPrompt = msg;
    }

    @Override
    public void setReadCardMsg(String msg) {
        PromptMessages.secondPrompt = msg;
    }

    @Override
    public void readCard(long txnAmt, int timeOut, MposCardListener mposCardListener) {
        byte[] result;

        try {
            // Both flags are reset first, so a cancel left over from an earlier transaction cannot
            // make this read skip its replies.
            readingActive = true;
            cancelRequested = false;

            cardListener = mposCardListener;

            Log.i(getClass().getSimpleName(),"-------返回设备日期时间(设备初始化（01H）)-------"
            );

            ReadyRequest readyRequest = new ReadyRequest();
            result = readyRequest.serialize();

            device.send(result);

            byte[] sdkResultA = device.receive();
            TransactionResponse transactionResponse = new TransactionResponse();
            transactionResponse.deserialize(sdkResultA);

            // If the init step fails, the failure is only logged, and the listener hears nothing
            // for this transaction.
            if (transactionResponse.getResultCode() != null && !"00".equals(transactionResponse.getResultCode())) {
                String respMessage = ErrorCodeTable.getMessages().get(transactionResponse.getResultCode());
                Log.i(getClass().getSimpleName(),"返回信息不成功:" + respMessage);

            } else {
                Log.i(getClass().getSimpleName(),"-------刷卡/插入IC卡(接收金额（23H）)-------");

                AmountMessage amountMessage = new AmountMessage();
                /** 单位：元 **/
                BigDecimal bd = new BigDecimal(txnAmt);
                // txnAmt is given in hundredths of the currency unit. For example, 1234 becomes
                // BigDecimal 1234, and movePointLeft(2) turns it into 12.34 before it is set on
                // the message.
                bd = bd.movePointLeft(2);
                amountMessage.setAmount(bd);
                result = amountMessage.serialize();

                device.send(result);
                byte[] sdkResult = device.receive();
                QueryResponse queryResponse = new QueryResponse();
                queryResponse.deserialize(sdkResult);
                // If the amount step fails, the failure is logged and no listener callback is
                // made.
                if (queryResponse.getResultCode() != null && !"00".equals(queryResponse.getResultCode())) {
                    String respMessage = ErrorCodeTable.getMessages().get(queryResponse.getResultCode());
                    Log.i(getClass().getSimpleName(),"接收金额(23H)返回信息不成功:" + respMessage);
                } else {

                    Log.i(getClass().getSimpleName(),"-------获取磁道信息-------");
                    /** 获取磁道信息 **/
                    /**
                     * 初始化用户卡数据
                     */
                    cardInfo = new MposCardInfo();
                    ReadCardRequest readCardRequest = new ReadCardRequest(false);

                    readCardRequest.setCardType(ReadCardType.AllCardSupport);
                    readCardRequest.setMode(timeOut);

                    List<TextFormat> texts = new ArrayList<TextFormat>();
                    TextFormat text = new TextFormat();

                    // The text comes from the last setReadCardMsg call and is shown on the
                    // terminal while it waits for a card.
                    text.setText(PromptMessages.secondPrompt);

                    text.setFontStyle(FontStyleEnum.NORMAL);
                    text.setHorizontalAlign(HorizontalAlignEnum.LEFT);
                    text.setVerticalAlign(VerticalAlignEnum.TOP);

                    texts.add(text);

                    readCardRequest.setTexts(texts);
                    result = readCardRequest.serialize();
                    /**界面提示信息**/
                    mposCardListener.notifyReadCard();
                    device.send(result);
                    // If cancel() ran while the request was being sent, this read ends here with
                    // no callback and no receive.
                    if (cancelRequested) {
                        cancelRequested = false;
                    } else {
                        byte[] reqdata = device.receive();

                        ReadCardResponse readCardResponse = new ReadCardResponse();
                        readCardResponse.deserialize(reqdata);
                        readCardResponse.getResultCode();
                        ReadCardType cardType = readCardResponse.getCardType();
                        String respCode = readCardResponse.getResultCode();
                        if (respCode != null && !"00".equals(respCode)) {
                            String respMessage = ErrorCodeTable.getMessages().get(readCardResponse.getResultCode());

                            // A result code of "EF" is reported as cancelReadCard. Every other
                            // non-"00" code is reported as failReadCard.
                            if ("EF".equals(respCode)) {
                                mposCardListener.cancelReadCard();
                            } else {
                                mposCardListener.failReadCard();
                            }
                            Log.i(getClass().getSimpleName(),"获取磁道信息,返回信息不成功:" + respMessage);
                        } else {
                            // Tracks are stored with String.getBytes, which uses the platform
                            // default charset. Null or empty fields are skipped, so they stay
                            // unset on the new card info.
                            if (!isEmpty(readCardResponse.getTrack2())) {
                                cardInfo.setTrack2Data(readCardResponse.getTrack2().getBytes());
                            }
                            if (!isEmpty(readCardResponse.getTrack3())) {
                                cardInfo.setTrack3Data(readCardResponse.getTrack3().getBytes());
                            }
                            if (!isEmpty(readCardResponse.getAccount())) {
                                cardInfo.setAccount(readCardResponse.getAccount());
                            }

                            // An IC card that fell back to a stripe read is handled like a stripe
                            // card: readCardSuccess is called first, then the PIN is requested for
                            // the account from this reply. Card types outside these branches get
                            // no further callback.
                            if (ReadCardType.ReadMagneticStripeCard == cardType || ReadCardType.IcCardConvertMagneticStripeCardRead == cardType) {
                                mposCardListener.readCardSuccess(cardInfo);
                                readPinBlock(cardInfo, readCardResponse.getAccount(), timeOut, mposCardListener);
                            } else if (ReadCardType.ReadIcCard == cardType) {
                                cardInfo.setICCard(true);
                                mposCardListener.readCardSuccess(cardInfo);
                                readIcCardEmv(cardInfo, timeOut, mposCardListener);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            /** 设备断开连接 **/
            device.handleClosed();
        }
    }

    /**
     * Asks the terminal for an encrypted PIN block for the given account and reports the outcome
     * through the listener. The prompt comes from setInputPinMsg and is encoded as GBK, and an
     * unsupported charset throws to readCard.
     */
    private void readPinBlock(MposCardInfo card, String account, int timeOut, MposCardListener posCardListener) throws UnsupportedEncodingException, MessageSerializationException {
        PinResponse pinResponse;
        byte[] result;
        Log.i(getClass().getSimpleName(),"-------获取密码密文-------");
        PinRequest pinRequest = new PinRequest(false);
        pinRequest.setAccount(account);
        pinRequest.setMode(timeOut);
        pinRequest.setPrompt(PromptMessages.firstPrompt.getBytes("gbk"));
        result = pinRequest.serialize();
        /**界面提示信息**/
        posCardListener.notifyPinInput();
        device.send(result);
        // As in readCard, a cancel sent while this request was going out ends the PIN step without
        // reading a reply.
        if (cancelRequested) {
            cancelRequested = false;
        } else {
            byte[] data = device.receive();

            pinResponse = new PinResponse();
            pinResponse.deserialize(data);
            pinResponse.getResultCode();
            String respCode = pinResponse.getResultCode();
            if (respCode != null && !"00".equals(respCode)) {
                String respMessage = ErrorCodeTable.getMessages().get(pinResponse.getResultCode());

                // An "EF" code reports cancelPinInput. Any other failure is reported through
                // failReadCard, the same callback a failed card read uses.
                if ("EF".equals(respCode)) {
                    posCardListener.cancelPinInput();
                } else {
                    Log.i(getClass().getSimpleName(),"获取磁道信息,返回信息不成功:" + respMessage);
                    posCardListener.failReadCard();
                }
            } else {
                byte[] encrypPin = pinResponse.getEncryptedPin();
                // When the reply has no PIN block or an empty one, eight zero bytes are stored, so
                // inputPinSuccess always receives a card with a non-null 8-byte-or-longer PIN
                // field.
                if (encrypPin != null && encrypPin.length != 0) {
                    card.setEncrypPin(encrypPin);
                } else {
                    card.setEncrypPin(new byte[8]);
                }
                posCardListener.inputPinSuccess(card);

                readingActive = false;
            }
        }

    }

    /**
     * Starts the terminal's EMV flow and then reads replies until a final EMV result arrives. Step
     * notifications along the way may trigger notifyPinInput, and the final result is delivered
     * through cancelPinInput or inputPinSuccess.
     */
    private void readIcCardEmv(MposCardInfo card, int timeOut, MposCardListener mposCardListener) throws UnsupportedEncodingException, MessageSerializationException {
        EmvResponse emvResponse;
        PosResponse posResponse;
        byte[] sdkResultC;
        byte[] result;
        /** 启动emv交易流程 **/
        Log.i(getClass().getSimpleName(),"-------刷卡/插入IC卡(EMV开始交易（52H）)-------");
        EmvRequest emvRequest = new EmvRequest(false);

        emvRequest.setMode(timeOut);
        List<TextFormat> texts = new ArrayList<TextFormat>();
        TextFormat text = new TextFormat();

        // A one-character string made from a single zero byte joins the card prompt and the PIN
        // prompt into one text entry.
        byte[] b = new byte[1];
        String s = new String(b, "ascii");

        text.setText(PromptMessages.secondPrompt + s+ PromptMessages.firstPrompt);

        text.setFontStyle(FontStyleEnum.NORMAL);
        text.setHorizontalAlign(HorizontalAlignEnum.LEFT);
        text.setVerticalAlign(VerticalAlignEnum.TOP);
        texts.add(text);
        emvRequest.setTexts(texts);

        result = emvRequest.serialize();
        device.send(result);
        if (cancelRequested) {
            cancelRequested = false;
        } else {
            boolean isEmv = true;
            // Replies of type 0xF0 are progress steps, and the loop keeps reading after each one.
            // Only SwipingCardSucceed causes a callback. The first reply of any other type is
            // parsed as the EMV result and ends the loop, whatever its code.
            while (isEmv) {
                byte[] data = device.receive();
                sdkResultC = data;
                posResponse = new PosResponse();
                posResponse.deserialize(data);
                if (Arrays.equals(new byte[]{posResponse.getType()}, new byte[]{(byte) 0xF0}) ) {
                    StepResponse stepResponse = new StepResponse();
                    stepResponse.deserialize(data);
                    PosCurrentOperationStepType stepType = stepResponse.getStepType();
                    switch (stepType) {
                        case SwipingCardSucceed:
                            mposCardListener.notifyPinInput();
                            break;
                        default:
                            break;
                    }
                } else {
                    emvResponse = new EmvResponse();
                    emvResponse.deserialize(sdkResultC);
                    String respCode = emvResponse.getResultCode();
                    // Every non-"00" code, including "EF", is reported as cancelPinInput. Only the
                    // codes other than "EF" are also logged.
                    if (respCode != null && !"00".equals(respCode)) {
                        String respMessage = ErrorCodeTable.getMessages().get(emvResponse.getResultCode());
                        if ("EF".equals(respCode)) {
                            mposCardListener.cancelPinInput();
                        } else {
                            Log.i(getClass().getSimpleName(),"刷卡/插入IC卡,返回信息不成功:" + respMessage);
                            mposCardListener.cancelPinInput();
                        }
                    } else {
                        parseEmvResponse(emvResponse, card);
                        // If the EMV result carried no PIN, the same eight-zero-byte block as in
                        // the stripe path is filled in.
                        if (card.getEncrypPin() == null) {
                            card.setEncrypPin(new byte[8]);
                        }
                        mposCardListener.inputPinSuccess(card);
                        readingActive = false;
                    }
                    isEmv = false;

                }
            }
        }
    }

    /**
     * Takes a hex TLV string, parses it with TlvParser, and copies selected tags onto the card
     * when they are present and non-empty. Absent tags leave the existing card fields unchanged,
     * and the card is always marked as an IC card at the end.
     */
    private void parseIcTags(String tags, MposCardInfo card) {
        Map<String, String> tagMap = TlvParser.parse(tags);
        String value;
        value = tagMap.get("5A");
        if (!isEmpty(value)) {
            // Every 'F' in the hex account is removed. For example, "12345F" becomes "12345".
            value = value.replace("F", "");
            card.setAccount(value);
            Log.i("cardInfo", "icAccount(5A) length:" + value.length());
        }

        value = tagMap.get("4F");
        if (!isEmpty(value)) {
            card.setIcAID(ByteUtils.hexToBytes(value));
            Log.i("cardInfo", "icAID(4F):" + value);
        }

        value = tagMap.get("50");
        if (!isEmpty(value)) {
            card.setIcAPPLAB(value);
            Log.i("cardInfo", "IcAPPLAB(50):" + value);
        }

        value = tagMap.get("9F12");
        if (!isEmpty(value)) {
            card.setIcAPPNM(value);
            Log.i("cardInfo", "IcAPPNM(9F12):" + value);
        }

        value = tagMap.get("9F36");
        if (!isEmpty(value)) {
            card.setIcATC(ByteUtils.hexToBytes(value));
            Log.i("cardInfo", "icATC(9F36):" + value);
        }

        value = tagMap.get("5F24");
        if (!isEmpty(value)) {
            card.setIcCardExpDate(value);
            Log.i("cardInfo", "IcCardExpDate(5F24) read");
        }
        value = tagMap.get("5F34");
        if (!isEmpty(value)) {
            // The hex value is turned into bytes, and those bytes are read as a default-charset
            // string, which keeps its first two characters only if it is two characters or
            // shorter. For example, "303132" becomes bytes 0x30 0x31 0x32, then "012", which is
            // cut to "2".
            byte[] data = ByteUtils.hexToBytes(value);
            String seqNumber = new String(data);
            if (seqNumber != null && seqNumber.length() > 2) {
                seqNumber = seqNumber.substring(2);
            }

            card.setIcCardSeqNumber(seqNumber);
            Log.i("cardInfo", "icCardSeqNumber(5F34):" + value);
        }
        value = tagMap.get("9F26");
        if (!isEmpty(value)) {
            card.setIcTC(ByteUtils.hexToBytes(value));
            Log.i("cardInfo", "IcTC(9F26):" + value);
        }

        value = tagMap.get("9B");
        if (!isEmpty(value)) {
            card.setIcTSI(ByteUtils.hexToBytes(value));
            Log.i("cardInfo", "icTSI(9B):" + value);
        }

        value = tagMap.get("95");
        if (!isEmpty(value)) {
            card.setIcTVR(ByteUtils.hexToBytes(value));
            Log.i("cardInfo", "icTVR(95):" + value);
        }
        card.setICCard(true);
    }


    /**
     * Copies the results of the EMV result message onto the card. The extension bytes, as hex, are
     * placed in front of tag55Data and parsed as one TLV string, but only when both are non-empty.
     * tag55Data alone is still stored as raw bytes, and a hex encryptedPin is converted to bytes.
     */
    private void parseEmvResponse(EmvResponse emvResponse, MposCardInfo card) {
        String tag55 = null;
        byte[] bytes = emvResponse.getExtensionBytes();
        if (bytes != null) {
            tag55 = ByteUtils.toCompactHex(bytes);
        }

        String tag55Data = emvResponse.getTag55Data();
        if (!isEmpty(tag55) && !isEmpty(tag55Data)) {
            parseIcTags(tag55 + tag55Data, card);
            Log.i("cardInfo", "IC卡扩展域长度:" + tag55.length());
        }

        String encryptedPin = emvResponse.getEncryptedPin();
        if (!isEmpty(encryptedPin)) {
            card.setEncrypPin(ByteUtils.hexToBytes(encryptedPin));
            Log.i("cardInfo", "密码密文已获取");
        }

        if (!isEmpty(tag55Data)) {
            card.setIcTag55Data(ByteUtils.hexToBytes(tag55Data));
            Log.i("cardInfo", "IC卡55域数据长度:" + tag55Data.length());
        }
    }

    /**
     * 是否为null或空字符串
     *
     * @param str
     * @return true:null或空 false:非空
     */
    private boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        } else {
            return false;
        }
    }
}
