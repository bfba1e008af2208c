/*
 * Builds one print-data request (command 3). serialize writes each non-empty text field as an
 * ASCII TLV entry under a fixed tag. It then adds the caller's extra fields as further entries
 * before the parent serializer runs.
 */
package unnamed;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 打印数据分片
 */
public class PrintDataMessage extends PosRequest {
    private String title;
    private String subtitle;
    private String content;
    private String barcode;
    private String footnote;
    /**
     * Null means no extra fields. Keys are TLV tags and values are their text.
     */
    private Map<Integer, String> extraFields = null;


    public PrintDataMessage() {
        super();
        setCommand((byte) 3);
        setStatus((byte) 0xFF);
    }

    @Override
    public byte[] serialize() throws MessageSerializationException {
        try {
            if (!StringUtils.isEmpty(title)) {
                TlvEntry entry = new TlvEntry(title);
                entry.setCharset("ascii");
                entries.put(48910, entry);
            }
            if (!StringUtils.isEmpty(subtitle)) {
                TlvEntry entry = new TlvEntry(subtitle);
                entry.setCharset("ascii");
                entries.put(48901, entry);
            }
            if (!StringUtils.isEmpty(footnote)) {
                TlvEntry entry = new TlvEntry(footnote);
                entry.setCharset("ascii");
                entries.put(48902, entry);
            }
            if (!StringUtils.isEmpty(content)) {
                TlvEntry entry = new TlvEntry(content);
                entry.setCharset("ascii");
                entries.put(48903, entry);
            }
            if (!StringUtils.isEmpty(barcode)) {
                TlvEntry entry = new TlvEntry(barcode);
                entry.setCharset("ascii");
                entries.put(48915, entry);
            }

            // 附加域
            if (extraFields != null) {
                int tag;
                String value;
                // Extra entries are added in the iteration order of the caller's map.
                for (Map.Entry<Integer, String> item : extraFields.entrySet()) {
                    // A null key fails here with a NullPointerException when unboxed into tag, and
                    // this method does not catch it.
                    tag = item.getKey();
                    value = item.getValue();

                    // Entries with a null or empty value, or with the key -1, are skipped without
                    // error.
                    if (!StringUtils.isEmpty(value) && tag != -1) {
                        TlvEntry entry = new TlvEntry(value);
                        entry.setCharset("ascii");

                        // 标签 44809 的值按 GBK 编码
                        if (44809 == tag) {
                            // Only tag 44809 switches to GBK, which can carry Chinese text; every
                            // other extra tag stays ASCII.
                            entry.setCharset("gbk");
                        }

                        entries.put(tag, entry);
                    }
                }
            }

            return super.serialize();
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.SerializePosMessage, e.getMessage(), e);
        }
    }

    /**
     * The map is kept by reference and read only in serialize, so any changes made to it before
     * serialize still take effect.
     */
    public void setExtraFields(Map<Integer, String> extraFields) {
        this.extraFields = extraFields;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
