/*
 * Holds one pushed message from the server's list, exposed through getters only; pushTime and type
 * stay as the server's text.
 */
package com.calmeto.mpos.money.notify;

/**
 * A pushed message as the server lists it.
 */
public class QueryMsgInfo {
    private String messageNo;
    private String title;
    private String content;
    private String pushTime;
    private String type;

    public String getMessageNo() {
        return messageNo;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getType() {
        return type;
    }
}
