/*
 * Holds app update data as five plain strings, set one by one through setters because no
 * constructor takes them. Nothing here downloads, compares versions or checks the digest; those
 * values are only stored and returned.
 */
package com.calmeto.mpos.money.bean;

public class Update {
    private String uploadUrl;
    private String updateInfo;
    private String appVersion;
    private String fileMD5;
    /**
     * A string, not a boolean, so callers must compare its text.
     */
    private String updateFlag;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

}
