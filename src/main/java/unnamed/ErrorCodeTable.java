/*
 * Maps one-byte result codes to Chinese messages, filled once in the static block. getMessages
 * returns the shared mutable table itself, so any caller's edits are seen by every other caller.
 */
package unnamed;

import java.util.Hashtable;

public class ErrorCodeTable {
    private static Hashtable<Integer, String> messages;

    static {
        messages = new Hashtable<Integer, String>();

        messages.put(0x00, "成功");
        messages.put(0xFF, "其他错误");
        messages.put(0xFD, "数据组包错误");
        messages.put(0xFE, "未知的命令类型");
        messages.put(0xFC, "设备故障");
        messages.put(0xEF, "用户取消");
        messages.put(0xEE, "命令超时");
        messages.put(0xED, "MAC验证错误");
    }

    public static Hashtable<Integer, String> getMessages() {
        return messages;
    }
}
