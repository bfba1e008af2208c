// Stand-in for the card-reader SDK's AIDConfig: one EMV application the terminal supports and its parameters,
// as the app loads them into the EmvModule.
package com.newland.mtype.module.common.emv;

/**
 * Setters only store their values. The EmvTransController here reads just aid, which addAID
 * requires, and appVersionNumberTerminal, which it sends as 9F09. The TACs, limits and
 * random-selection values change nothing here, although an EMV kernel uses them to assess risk and
 * decide on the action.
 */
public class AIDConfig {

    byte[] aid;
    byte[] appVersionNumberTerminal;
    byte[] tacDefault;
    byte[] tacOnLine;
    byte[] tacDenial;
    byte[] terminalFloorLimit;
    byte[] thresholdValueForBiasedRandomSelection;
    int maxTargetPercentageForBiasedRandomSelection;
    int targetPercentageForRandomSelection;
    byte[] defaultDDOL;
    int onLinePinCapability;
    byte[] ecTransLimit;
    byte[] nciccOffLineFloorLimit;
    byte[] nciccTransLimit;
    byte[] nciccCVMLimit;
    int coreConfigType;

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public void setAppVersionNumberTerminal(byte[] v) {
        this.appVersionNumberTerminal = v;
    }

    public void setTacDefault(byte[] v) {
        this.tacDefault = v;
    }

    public void setTacOnLine(byte[] v) {
        this.tacOnLine = v;
    }

    public void setTacDenial(byte[] v) {
        this.tacDenial = v;
    }

    public void setTerminalFloorLimit(byte[] v) {
        this.terminalFloorLimit = v;
    }

    public void setThresholdValueForBiasedRandomSelection(byte[] v) {
        this.thresholdValueForBiasedRandomSelection = v;
    }

    public void setMaxTargetPercentageForBiasedRandomSelection(int v) {
        this.maxTargetPercentageForBiasedRandomSelection = v;
    }

    public void setTargetPercentageForRandomSelection(int v) {
        this.targetPercentageForRandomSelection = v;
    }

    public void setDefaultDDOL(byte[] v) {
        this.defaultDDOL = v;
    }

    public void setOnLinePinCapability(int v) {
        this.onLinePinCapability = v;
    }

    public void setEcTransLimit(byte[] v) {
        this.ecTransLimit = v;
    }

    public void setNciccOffLineFloorLimit(byte[] v) {
        this.nciccOffLineFloorLimit = v;
    }

    public void setNciccTransLimit(byte[] v) {
        this.nciccTransLimit = v;
    }

    public void setNciccCVMLimit(byte[] v) {
        this.nciccCVMLimit = v;
    }

    public void setCoreConfigType(int v) {
        this.coreConfigType = v;
    }
}
