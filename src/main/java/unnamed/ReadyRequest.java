/*
 * Builds the POS request of message type 0x01, priority 255 (0xFF), with no body fields;
 * PosRequest encodes it.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

public class ReadyRequest extends PosRequest {


    public ReadyRequest(){
        super();
        this.setMessageType((byte)0x01);
        this.setPriority((byte) 255);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        return super.serialize();
    }


}
