/*
 * Turns a discovered Bluetooth device into a DeviceInfo with status toconnect, choosing the type
 * by name prefix. deviceMatch also requires a bound terminal whose serial tail equals the name's
 * tail, while deviceRegistMatch accepts any known prefix. Both return null for a null name or
 * unknown prefix, and both use the five-argument constructor with no connect type.
 */
package com.calmeto.mpos.money.util;

import android.bluetooth.BluetoothDevice;

import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;
import com.calmeto.mpos.money.bean.LoginBean.TerminalInfo;
import com.calmeto.mpos.support.MposManager.DeviceType;

import java.util.List;

public class DeviceMatchUtil {

	/**
	 * C-ME15 is tested before C-ME, which also matches it. WP names compare RegexUtil.getTail5
	 * values, and all other prefixes compare getTail6.
	 */
	public static DeviceInfo deviceMatch(BluetoothDevice device, List<TerminalInfo> termList) {
		DeviceInfo match = null;
		String curName = device.getName();
		// A device whose name is null gives null before any prefix check.
		if (curName == null) return null;
		if (curName.startsWith("C-ME15")) {
			// The loop does not stop at the first hit, but every hit builds the same entry because
			// nothing in it depends on the terminal; an empty terminal list gives null.
			for(TerminalInfo t : termList) {
				String termSn = t.getTermSn();
				if(RegexUtil.getTail6(curName).equals(RegexUtil.getTail6(termSn))) {
					// The scanned device's address goes into the third argument, and the serial
					// argument stays null even though a terminal matched.
					match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.XDL_ME1X);
				}
			}
		} else if (curName.startsWith("C-ME")) {
			for(TerminalInfo t : termList) {
				String termSn = t.getTermSn();
				if(RegexUtil.getTail6(curName).equals(RegexUtil.getTail6(termSn))) {
					match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.XDL_ME3X);
				}
			}
		} else if (curName.startsWith("WP")) {
			for(TerminalInfo t : termList) {
				String termSn = t.getTermSn();
				if(RegexUtil.getTail5(curName).equals(RegexUtil.getTail5(termSn))) {
					match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.START);
				}
			}
		} else if (curName.startsWith("AC")) {
			for(TerminalInfo t : termList) {
				String termSn = t.getTermSn();
				if(RegexUtil.getTail6(curName).equals(RegexUtil.getTail6(termSn))) {
					match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.ITRON);
				}
			}
		} else if (curName.startsWith("Y2")) {
			for(TerminalInfo t : termList) {
				String termSn = t.getTermSn();
				if(RegexUtil.getTail6(curName).equals(RegexUtil.getTail6(termSn))) {
					match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.ITRON_I21B);
				}
			}
		} else if (curName.startsWith("YW")) {
            for(TerminalInfo t : termList) {
                String termSn = t.getTermSn();
                if(RegexUtil.getTail6(curName).equals(RegexUtil.getTail6(termSn))) {
                    match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.YD_);
                }
            }
      }

		// Returns null when the prefix is unknown or no terminal serial matches.
		return match;
	}

	/**
	 * Uses the same prefix-to-type mapping as deviceMatch but with no terminal check, so any
	 * device with a known prefix is accepted.
	 */
	public static DeviceInfo deviceRegistMatch(BluetoothDevice device) {
        DeviceInfo match = null;
        String curName = device.getName();
        if(curName==null) return null;
        
        if (curName.startsWith("C-ME15")) {
            match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.XDL_ME1X);
        } else if (curName.startsWith("C-ME")) {
            match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.XDL_ME3X);
        } else if (curName.startsWith("WP")) {
            match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.START);
        } else if (curName.startsWith("AC")) {
            match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.ITRON);
        } else if (curName.startsWith("Y2")) {
            match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.ITRON_I21B);
        } else if (curName.startsWith("YW")) {
            match = new DeviceInfo(null, curName, device.getAddress(), DevConStus.toconnect, DeviceType.YD_);
      }

        return match;
    }

}
