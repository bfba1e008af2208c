/*
 * Builds and updates the device list for the logged-in user. getBindedDeviceList turns each bound
 * terminal serial into an offline entry, and the serial prefix chooses both the type and audio or
 * Bluetooth connection. updateBluetoothDeviceList marks the entry that matches a found Bluetooth
 * device and stores its address. updateAudioDeviceList sets audio entries by whether an audio
 * device is present, and both update methods re-sort with DeviceComparator.
 */
package com.calmeto.mpos.money.util;

import android.bluetooth.BluetoothDevice;

import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.ConnectType;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;
import com.calmeto.mpos.money.bean.LoginBean.TerminalInfo;
import com.calmeto.mpos.support.MposManager.DeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceManageUtil {

    /**
     * Reads terminals from the LoginInfo singleton, which must already hold a login bean; entries
     * keep terminal order and are not sorted.
     */
    public static List<DeviceInfo> getBindedDeviceList() {
        List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
        DeviceInfo device;

        List<TerminalInfo> termList = LoginInfo.getInstance().getLoginBean().getTerminals();
        for(TerminalInfo t : termList) {
            String sn = t.getTermSn();
            // The flag starts at 1, meaning audio; isAudio writes 0 for Bluetooth or -1 for an
            // unusable serial, and -1 entries fall through both branches and are dropped.
            byte[] isAudioFlag = {1};
            DeviceType type = isAudio(sn, isAudioFlag);
            byte audioFlag = isAudioFlag[0];
            if(audioFlag==1) {
                // Audio entries get null as the third argument and Bluetooth entries get an empty
                // string; elsewhere in this class that position holds the device address.
                device = new DeviceInfo(sn, disposeName(sn), null, DevConStus.offline, type, ConnectType.audioConn);
                devList.add(device);
            } else if(audioFlag==0) {
                device = new DeviceInfo(sn, disposeName(sn), "", DevConStus.offline, type, ConnectType.bluetoothConn);
                devList.add(device);
            }
        }

        return devList;
    }

    /**
     * Serials longer than 8 characters become the first 4, " *** " and the last 6, so
     * "Q8123456789" gives "Q812 *** 456789". Shorter serials and null are returned as they are.
     */
    private static String disposeName(String sn) {
        String res;
        if(sn!=null&&sn.length()>8) {
            res = sn.substring(0, 4)+" *** "+sn.substring(sn.length()-6, sn.length());
        } else {
            res = sn;
        }
        return res;
    }

    /**
     * 配置终端设备是否是音频设备
     * @param sn
     * isAudio[0]为1:是音频
     * isAudio[0]为0:不是音频
     * isAudio[0]为-1:未知
     * @return
     */
    private static DeviceType isAudio(String sn, byte[] isAudio) {
        DeviceType type=null;
        // Serials need 3 or more characters, otherwise the flag becomes -1 and the type null.
        // Prefixes compare case-insensitively, and the audio prefixes (Q4, A1, DC, DE) leave the
        // flag untouched, so the caller must preset it to 1.
        if(sn!=null&&sn.length()>2) {
            String s2 = sn.substring(0,2);
            if(s2.equalsIgnoreCase("Q8")) {
                isAudio[0] = 0;
                type = DeviceType.XDL_ME1X;
            } else if(s2.equalsIgnoreCase("Q4")) {
                type = DeviceType.XDL_ME1X_A;
            } else if(s2.equalsIgnoreCase("Q0")) {
                isAudio[0] = 0;
                type = DeviceType.XDL_ME3X;
            } else if(s2.equalsIgnoreCase("B1")) {
                isAudio[0] = 0;
                type = DeviceType.ITRON_I21B;
            } else if(s2.equalsIgnoreCase("A1")) {
                type = DeviceType.ITRON_I21A;
            } else if(s2.equalsIgnoreCase("00")) {
                isAudio[0] = 0;
                type = DeviceType.ITRON;
            } else if(s2.equalsIgnoreCase("DF")) {
                isAudio[0] = 0;
                type = DeviceType.YD_;
            } else if(s2.equalsIgnoreCase("DC")) {
                type = DeviceType.HX_A;
            } else if(s2.equalsIgnoreCase("DE")) {
            	type = DeviceType.LANDI_AUDIO;
            } else {
                // Any other prefix counts as a Bluetooth device of type START.
                isAudio[0] = 0;
                type = DeviceType.START;
            }
        } else {
            isAudio[0] = -1;
        }

        return type;
    }

    /**
     * Maps a Bluetooth name to a type by case-sensitive prefix, testing C-ME15 before C-ME because
     * C-ME also matches it; a null name or unknown prefix gives null.
     */
    private static DeviceType getDeviceType(String name) {
        DeviceType type = null;
        if(name==null)
            return type;
        if (name.startsWith("C-ME15")) {
            type = DeviceType.XDL_ME1X;
        } else if (name.startsWith("C-ME")) {
            type = DeviceType.XDL_ME3X;
        } else if (name.startsWith("WP")) {
            type = DeviceType.START;
        } else if (name.startsWith("AC")) {
            type = DeviceType.ITRON;
        } else if (name.startsWith("Y2")) {
            type = DeviceType.ITRON_I21B;
        } else if (name.startsWith("YW")) {
            type = DeviceType.YD_;
        }
        return type;
    }

    /**
     * Marks the first Bluetooth entry of the same type whose serial has the same
     * RegexUtil.getTail5 value as the name, and returns whether one was found. Names that are null
     * or up to 2 characters long are skipped.
     */
    public static boolean updateBluetoothDeviceList(List<DeviceInfo> devList, BluetoothDevice device) {
        String curName = device.getName();

        if(curName==null||curName.length()<=2)
            return false;

        DeviceType curType = getDeviceType(curName);
        boolean flag = false;

        for(DeviceInfo deviceInfo : devList) {
            if(deviceInfo.getConnectType()==ConnectType.bluetoothConn) {
                if(curType==deviceInfo.getDeviceType()) {
                    if(RegexUtil.getTail5(curName).equals(RegexUtil.getTail5(deviceInfo.getSn()))) {
                        deviceInfo.setStatus(DevConStus.toconnect);
                        deviceInfo.setUuid(device.getAddress());
                        flag = true;
                        break;
                    }
                }
            }
        }

        // Re-sorts only after a change, since the new status can move the entry.
        if(flag) {
            // 重新排序列表
            Collections.sort(devList, new DeviceComparator());
        }
        return flag;
    }

    /**
     * With isExist true, audio entries move to toconnect unless already connected; with false,
     * they all go offline. Bluetooth entries are untouched, but the list is always re-sorted.
     */
    public static void updateAudioDeviceList(List<DeviceInfo> devList, boolean isExist) {
        for(DeviceInfo deviceInfo : devList) {
            if(deviceInfo.getConnectType()==ConnectType.audioConn) {
                if(isExist) {
                    if(deviceInfo.getStatus()!=DevConStus.connected) {
                        deviceInfo.setStatus(DevConStus.toconnect);
                    }
                } else {
                    deviceInfo.setStatus(DevConStus.offline);
                }
            }
        }

        Collections.sort(devList, new DeviceComparator());
    }

    /**
     * Returns a fresh list of three audio models with no serial, masked names and status
     * toconnect.
     */
    public static List<DeviceInfo> getSupportedAudio() {
        List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
        DeviceInfo info1 = new DeviceInfo(null, "A1 ******", null, DevConStus.toconnect, DeviceType.ITRON_I21A, ConnectType.audioConn);
        DeviceInfo info2 = new DeviceInfo(null, "Q4 ******", null, DevConStus.toconnect, DeviceType.XDL_ME1X_A, ConnectType.audioConn);
        DeviceInfo info3 = new DeviceInfo(null, "DE ******", null, DevConStus.toconnect, DeviceType.LANDI_AUDIO, ConnectType.audioConn);
        devList.add(info1);
        devList.add(info2);
        devList.add(info3);
        
        return devList;
    }
    
    /**
     * Builds an unbound Bluetooth entry that carries the device address, or returns null when
     * getDeviceType does not know the name.
     */
    public static DeviceInfo getRegistDevice(BluetoothDevice device) {
        DeviceInfo match = null;
        String curName = device.getName();
        if(curName==null) return null;
        DeviceType curType = getDeviceType(curName);
        
        if(curType==null) {
            return null;
        } else {
            match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, curType, ConnectType.bluetoothConn);
        }
        return match;
    }
}
