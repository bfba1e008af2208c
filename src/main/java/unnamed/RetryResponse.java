/*
 * Parses a POS response and reads a retry count from tag 0xAF06, which holds ASCII digits. The
 * count stays -1 when the tag is absent. Serialization errors are rethrown as
 * DeserializePosMessage.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

public class RetryResponse extends PosResponse {
    private int retryCount = -1;

    @Override
    public void deserialize(byte[] data) throws MessageSerializationException{
        try {
            // Fills tlvMap, so it must run before any tag lookup.
            super.deserialize(data);

            //retryCount
            TlvItem retryCountItem = tlvMap.get(0xAF06);
            if (retryCountItem != null) {
                retryCountItem.setCharset("ascii");
                // ASCII "3" gives 3. Non-numeric text makes parseInt throw NumberFormatException,
                // which this catch does not wrap.
                setRetryCount(Integer.parseInt(retryCountItem.getString()));
            }

        } catch (MessageSerializationException ex) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.DeserializePosMessage,
                    ex.getMessage(), ex);
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
