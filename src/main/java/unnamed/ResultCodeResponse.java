/*
 * Reads a response and takes its one-byte result code from tag 48929. If the tag is absent, the
 * code stays 0.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

public class ResultCodeResponse extends PosResponse {
    private byte resultCode;

    @Override
    public void deserialize(byte[] bytes) throws MessageSerializationException {
        try {
            // The parent parse must run first to fill items. Its failures are rewrapped below as a
            // deserialize error.
            super.deserialize(bytes);
            TlvItem item = items.get(48929);
            if (item != null) {
                this.setResultCode(item.getByte());
            }
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.DeserializePosMessage, e.getMessage(), e);
        }
    }

    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }
}
