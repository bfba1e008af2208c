/*
 * Stores a pushed message on the phone through LitePal, whose DataSupport base maps these fields
 * to table columns. A new message has bred false until setBred(true) marks it read.
 */
package com.calmeto.mpos.money.notify;

import org.litepal.crud.DataSupport;

/**
 * A pushed message as stored on the phone, per customer; bred marks it as read.
 */
public class MessageInfo extends DataSupport {
    /**
     * Only setCustomerno writes this; there is no getter for it here.
     */
    private String customerno;
    private String msgid;
    private String title;
    private String content;
    private String date;
    private boolean bred;

    public void setCustomerno(String customerno) {
        this.customerno = customerno;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isBred() {
        return bred;
    }

    public void setBred(boolean bred) {
        this.bred = bred;
    }
}
