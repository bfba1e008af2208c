/*
 * A user's registration record as read from the server. It holds the status, personal and bank
 * fields, and the business location, plus the photos and the fields that the audit rejected. It
 * has getters only, and the nested classes are Serializable like the record, so the whole object
 * can be passed to another screen.
 */
package com.calmeto.mpos.money.bean.self;

import java.io.Serializable;
import java.util.List;

/**
 * Registration record of a user (QUERY); name, idCardNo and bankCardNo come 3DES-encrypted.
 */
public class RegistInfo implements Serializable {
    /**
     * The status and error stay as server text; nothing here maps them to fixed values.
     */
    private String status;
    private String name;
    private String idCardNo;
    /**
     * Along with the name and the ID number, this arrives encrypted and must be decrypted before
     * it is displayed.
     */
    private String bankCardNo;
    private String bankCardName;
    private String branchName;
    private String branchCode;
    private String operAddress;
    private String operProvince;
    private String operCity;
    private String operCounty;
    private String termSn;
    private String error;
    /**
     * Both lists are null, not empty, when the reply has no photos or no rejected fields.
     */
    private List<PicInfo> picInfo;
    private List<ErrorType> errorType;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getOperAddress() {
        return operAddress;
    }

    public String getOperProvince() {
        return operProvince;
    }

    public String getOperCity() {
        return operCity;
    }

    public String getOperCounty() {
        return operCounty;
    }

    public String getTermSn() {
        return termSn;
    }

    public String getError() {
        return error;
    }

    public List<PicInfo> getPicInfo() {
        return picInfo;
    }

    public List<ErrorType> getErrorType() {
        return errorType;
    }

    /**
     * A registration photo: pType sfzzmPic, sfzfmPic, jsyhkPic or frckzPic; pLink its 3DES-encrypted URL.
     */
    public static class PicInfo implements Serializable {
        private String pType;
        private String pLink;

        /**
         * The getter names keep the field's lower-case first letter (getpType, getpLink), so code
         * looking for getPType will not find them.
         */
        public String getpType() {
            return pType;
        }

        public String getpLink() {
            return pLink;
        }
    }

    /**
     * A field or photo the audit rejected.
     */
    public static class ErrorType implements Serializable {
        private String eType;

        /**
         * This is named geteType for the same reason, after the field eType.
         */
        public String geteType() {
            return eType;
        }
    }
}
