/*
 * Parses a response and copies the text values of a caller-chosen list of tags into a map. The tag
 * list is fixed at construction. deserialize reads each tag from the parsed items, decodes it as
 * ASCII (or GBK for 44809), and stores it under that tag.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.zallalin.telephone.protocol.exception.MessageSerializationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用标签值响应，根据给定的标签集合，返回给定标签的值
 */
public class TagValueResponse extends PosResponse {
    private Map<Integer, String> values = null;
    /**
     * If the list is null, values stays null after deserialize.
     */
    private List<Integer> tags = null;
    public TagValueResponse(List<Integer> tags){
        super();
        this.tags = tags;
    }

    @SuppressLint("UseSparseArrays")
	@Override
    public void deserialize(byte[] bytes) throws MessageSerializationException {
        try {
            super.deserialize(bytes);
            if (tags != null) {
                // A fresh map is built on each call, so a second deserialize drops earlier values.
                // Tags missing from the response are left out rather than mapped to null.
                values = new HashMap<Integer, String>();
                for (int i = 0, len = tags.size(); i < len; i++) {
                    int tag = tags.get(i);
                    TlvItem item = items.get(tag);
                    if (item != null) {
                        item.setCharset("ascii");
                        // 标签 44809 的值按 GBK 编码
                        if (44809 == tag) {
                            item.setCharset("gbk");
                        }

                        values.put(tag, item.getString());
                    }
                }
            }
        } catch (MessageSerializationException e) {
            throw new MessageSerializationException(
                    MessageSerializationException.MessageSerializationExceptionType.DeserializePosMessage, e.getMessage(), e);
        }
    }

    /**
     * Null until deserialize has run with a non-null tag list.
     */
    public Map<Integer, String> getValues() {
        return values;
    }
}
