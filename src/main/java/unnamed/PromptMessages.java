/*
 * Holds two terminal prompt strings, set once in the static block.
 */
package unnamed;

/**
 * 终端提示相关消息常量
 */
public class PromptMessages {
    public static String firstPrompt;
    public static String secondPrompt;

    static {
        firstPrompt = "请输入密码";
        secondPrompt = "请刷卡或插卡";
    }
}
