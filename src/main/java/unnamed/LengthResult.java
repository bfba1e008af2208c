/*
 * Immutable result of reading a TLV length field: the length, and the offset where the value bytes
 * begin.
 */
package unnamed;

/**
 * TLV 长度域的解析结果：长度值与其后值域的起始位置
 */
public class LengthResult {
    private final int length;
    private final int offset;

    public LengthResult(int length, int offset) {
        this.length = length;
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }
}
