/*
 * A read-only result with getters and no setters, so its four strings can only be filled by
 * something that sets private fields directly, such as a JSON parser.
 */
package com.calmeto.mpos.money.bean;

/**
 * State of a bank-card binding flow: auth2Status "SUCCESS", codeStatus "SENT"/"NOT_SENT"/"VERIFIED".
 */
public class CreditVerifyStatusInfo {
    private String flowId;
    private String auth2Status;
    private String codeStatus;
    private String remark;

    public String getFlowId() {
        return flowId;
    }

    public String getAuth2Status() {
        return auth2Status;
    }

    public String getCodeStatus() {
        return codeStatus;
    }

    public String getRemark() {
        return remark;
    }
}
