// Stand-in for the arqII reader SDK's QR encoder: builds the QR symbol with zxing and returns its modules
// row by row, one bit each (most significant bit first, rows padded to whole bytes).
package android.talmeria.arqII;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

public class QrEncode {
    private int symbleSize;

    public byte[] makeQR(byte[] data) {
        try {
            ByteMatrix m = Encoder.encode(new String(data, "ISO-8859-1"), ErrorCorrectionLevel.M).getMatrix();
            symbleSize = m.getWidth();
            int rowBytes = (symbleSize + 7) / 8;
            byte[] out = new byte[rowBytes * symbleSize];
            for (int y = 0; y < symbleSize; y++) {
                for (int x = 0; x < symbleSize; x++) {
                    if (m.get(x, y) == 1) {
                        out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            return out;
        } catch (WriterException | java.io.UnsupportedEncodingException e) {
            symbleSize = 0;
            return null;
        }
    }

    public int getSymbleSize() {
        return symbleSize;
    }
}
