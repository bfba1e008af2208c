// Stand-in for the reader SDK's CommandResult: the reader's answer to one command. resultCode and status are the
// same code (0 done, 0x0A PIN entry cancelled, 0x0E cancelled or timed out waiting for the card, 0x01 refused);
// the other pairs below also hold one value under the two names the drivers use. Fields the command has nothing
// for stay null.
package unnamed;

public class CommandResult {

    public byte resultCode;
    public byte status;
    public int cardType;
    public int icResult;
    public byte[] cardNo, encryptedCardNo, encCardNo, decryptedCardNo, decCardNo, pan, mac, psamNo, psamTrack;
    public byte[] pinBlock, pin, pinData, transPinResult;
    public byte[] track2, track3, cardSerial, cvm, cardExpiryDate, expiryDate, emvData;
    public byte[] icResultData, scriptResult, icScriptResult;
    public byte[] parameterData, paramData, deviceSn, serialNo, deviceTime, terminalTime, storeData, storeValue;

    CommandResult(int code) {
        resultCode = (byte) code;
        status = (byte) code;
    }
}
