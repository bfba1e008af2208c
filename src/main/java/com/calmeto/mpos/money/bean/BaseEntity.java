package com.calmeto.mpos.money.bean;

/**
 * Outcome of one server call: code and msg from the reply status, data as the JSON text of the
 * reply data; success only for code "000".
 */
public class BaseEntity {
    private String code;
    private String msg;
    private String data;
    private boolean success;
    private boolean cancel;
    private int bizType;
    private Object tempObject;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public Object getTempObject() {
        return tempObject;
    }

    public void setTempObject(Object tempObject) {
        this.tempObject = tempObject;
    }
}
