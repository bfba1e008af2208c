package com.calmeto.mpos.money.notify;

/**
 * The extras JSON of a pushed notification, e.g. {"msgNo":"...","type":"...","content":"..."}.
 */
public class MessageExtra {
    private String msgNo;
    private String content;

    public String getMsgNo() {
        return msgNo;
    }

    public String getContent() {
        return content;
    }
}
