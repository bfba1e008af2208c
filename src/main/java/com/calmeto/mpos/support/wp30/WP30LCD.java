/*
 * Shows text on the terminal screen through display requests sent over the connector. Each method
 * serializes a request, sends it, reads the reply and checks its result code. A code other than
 * "00" is only logged. A MessageSerializationException is printed and swallowed, so the caller
 * gets no failure signal from either method.
 */
package com.calmeto.mpos.support.wp30;

import android.util.Log;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;
import com.zallalin.telephone.protocol.pos.entity.ShowPatternValue;
import com.calmeto.mpos.support.MposLCD;

import unnamed.DisplayMessage;
import unnamed.ErrorCodeTable;
import unnamed.ResultCodeResponse;
import unnamed.SimpleResponse;
import unnamed.Wp30Connector;

public class WP30LCD implements MposLCD {

    private Wp30Connector device;

    public WP30LCD(Wp30Connector device) {
        this.device = device;
    }

    @Override
    public void showMesg(String msg, int disTime) {
        try {
            Log.i(getClass().getSimpleName(), "-------显示信息(显示信息（13H）)-------"
            );
            DisplayMessage displayMessage = new DisplayMessage();

            displayMessage.setText(msg);
            // disTime is passed through unchanged as the message's mode value. The ReturnInTime
            // pattern is set on every display request in this class.
            displayMessage.setMode(disTime);
            displayMessage.setPattern(ShowPatternValue.ReturnInTime);
            byte[] result = displayMessage.serialize();

            device.send(result);

            byte[] reqdata = device.receive();
            ResultCodeResponse resultCodeResponse = new ResultCodeResponse();
            resultCodeResponse.deserialize(reqdata);
            if (resultCodeResponse.getResultCode() != null && !"00".equals(resultCodeResponse.getResultCode())) {
                String respMessage = ErrorCodeTable.getMessages().get(resultCodeResponse.getResultCode());
                Log.i(getClass().getSimpleName(), "返回信息不成功:" + respMessage);
            }
        } catch (MessageSerializationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        try {
            Log.i(getClass().getSimpleName(), "-------清屏(显示信息（13H）)-------"
            );
            DisplayMessage displayMessage = new DisplayMessage();
            // The screen is cleared by displaying seven newline characters with mode 3, using the
            // same display command that showMesg uses.
            displayMessage.setText("\n\n\n\n\n\n\n");
            displayMessage.setPattern(ShowPatternValue.ReturnInTime);
            displayMessage.setMode(3);
            byte[] result = displayMessage.serialize();

            device.send(result);

            byte[] reqdata = device.receive();
            // This reply is read as a SimpleResponse, while showMesg reads its reply as a
            // ResultCodeResponse. Both are checked against "00" in the same way.
            SimpleResponse simpleResponse = new SimpleResponse();
            simpleResponse.deserialize(reqdata);
            if (simpleResponse.getResultCode() != null && !"00".equals(simpleResponse.getResultCode())) {
                String respMessage = ErrorCodeTable.getMessages().get(simpleResponse.getResultCode());
                Log.i(getClass().getSimpleName(), "返回信息不成功:" + respMessage);
            }
        } catch (MessageSerializationException e) {
            e.printStackTrace();
        }
    }

}
