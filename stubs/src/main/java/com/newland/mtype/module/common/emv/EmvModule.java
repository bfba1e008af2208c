// Stand-in for the card-reader SDK's EmvModule: the EMV kernel's configuration (AIDs, CA public keys, online
// PIN) and the start of an EMV transaction (see EmvTransController).
package com.newland.mtype.module.common.emv;

import com.newland.mtype.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class EmvModule {

    final Device device;
    final List<AIDConfig> aids = new ArrayList<AIDConfig>();
    final List<CAPublicKey> caPublicKeys = new ArrayList<CAPublicKey>();
    OnlinePinConfig onlinePinConfig;

    public EmvModule(Device device) {
        this.device = device;
    }

    public synchronized boolean addAID(AIDConfig config) {
        return config.aid != null && aids.add(config);
    }

    public synchronized boolean addCAPublicKey(byte[] rid, CAPublicKey key) {
        key.rid = rid;
        return caPublicKeys.add(key);
    }

    public synchronized boolean clearAllAID() {
        aids.clear();
        return true;
    }

    /** Removes the keys of this RID, or all keys when rid is null. */
    public synchronized boolean clearAllCAPublicKey(byte[] rid) {
        for (Iterator<CAPublicKey> i = caPublicKeys.iterator(); i.hasNext();) {
            CAPublicKey key = i.next();
            if (rid == null || Arrays.equals(rid, key.rid)) {
                i.remove();
            }
        }
        return true;
    }

    public void setOnlinePinConfig(OnlinePinConfig config) {
        onlinePinConfig = config;
    }

    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransController(this, listener);
    }
}
