// Stand-in for the Landi reader SDK's MPosInputPinDataIn: a PIN entry on the reader's PIN pad (PIN key, mode,
// timeout, amount shown, card number).
package com.landicorp.mpos.reader.model;

public class MPosInputPinDataIn {

    public byte keyIndex, mode, timeout;
    public byte[] amount;
    public String cardNo;
}
