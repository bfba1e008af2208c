// Stand-in for the Baidu location SDK's LocationClientOption: the settings handed to LocationClient.
package com.baidu.location;

/**
 * Only records the settings in fields, with no getters; its LocationMode lacks the SDK's
 * Hight_Accuracy and Device_Sensors.
 */
public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    LocationMode locationMode = LocationMode.Battery_Saving;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    boolean ignoreKillProcess = true;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }
}
