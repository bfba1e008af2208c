/*
 * Describes one device: its serial number, name, uuid, connection state, MposManager device type
 * and how it is connected. The five-argument constructor leaves connectType null, so callers of
 * getConnectType must handle that case. DevConStus pairs each connection state with a label, a
 * drawable resource and a number, and ConnectType maps each link kind to a fixed int.
 */
package com.calmeto.mpos.money.bean;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.support.MposManager;

public class DeviceInfo {

    private String sn;
    private String name;
    private String uuid;
    private DevConStus status;
    private MposManager.DeviceType deviceType;
    private ConnectType connectType;

    public DeviceInfo(String sn, String name, String uuid, DevConStus status, MposManager.DeviceType deviceType) {
        this.sn = sn;
        this.name = name;
        this.uuid = uuid;
        this.status = status;
        this.deviceType = deviceType;
    }

    public DeviceInfo(String sn,String name, String uuid,  DevConStus status,  MposManager.DeviceType deviceType, ConnectType connectType) {
        this.sn = sn;
        this.name = name;
        this.uuid = uuid;
        this.status = status;
        this.deviceType = deviceType;
        this.connectType = connectType;
    }


    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public DevConStus getStatus() {
        return status;
    }

    public void setStatus(DevConStus status) {
        this.status = status;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public MposManager.DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(MposManager.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public enum ConnectType{
        audioConn(0),
        bluetoothConn(1);

        /**
         * Set explicitly by the constructor, so audioConn stays 0 and bluetoothConn stays 1 even
         * if the constants are reordered, unlike ordinal().
         */
        private int connType;

        public int getConnType() {
            return connType;
        }

        private ConnectType(int connType){
            this.connType = connType;
        }
    }

    public enum DevConStus{

        /**
         * val groups the states: offline and connecting share 3 and the same drawable, toconnect
         * and reconnect share 2, and only connected has 1. So val alone cannot tell offline from
         * connecting.
         */
        offline("已绑定", R.drawable.shape_btn_connecting,3),
        toconnect("连接", R.drawable.shape_btn_toconnect,2),
        connecting("连接中", R.drawable.shape_btn_connecting,3),
        reconnect("重新连接", R.drawable.shape_btn_reconnect,2),
        connected("连接成功", R.drawable.shape_btn_connected,1);

        private String show;
        private int resId;
        private int val;

        public int getVal() {
            return val;
        }

        public int getResId() {
            return resId;
        }

        public String getShow() {
            return show;
        }

        private DevConStus(String show, int resId, int val) {
            this.show = show;
            this.resId = resId;
            this.val = val;
        }
    }


}
