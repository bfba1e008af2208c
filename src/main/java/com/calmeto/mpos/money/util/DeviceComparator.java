/*
 * Orders DeviceInfo entries for sorting, first by connection status value ascending, then by
 * connection type value ascending to break ties.
 */
package com.calmeto.mpos.money.util;

import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.ConnectType;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;

import java.util.Comparator;

public class DeviceComparator implements Comparator<DeviceInfo> {

	@Override
	public int compare(DeviceInfo lhs, DeviceInfo rhs) {
		// Connect type is compared only when the status values are equal; for example, status
		// values 1 and 2 give -1 whatever the connect types are.
		int result = compareStatus(lhs.getStatus(), rhs.getStatus());
		if (result == 0)
			result = compareConnType(lhs.getConnectType(), rhs.getConnectType());
		return result;
	}

	private int compareStatus(DevConStus lStatus, DevConStus rStatus) {
		// A null status on either side throws NullPointerException here.
		if (lStatus.getVal() < rStatus.getVal()) {
			return -1;
		} else if (lStatus.getVal() > rStatus.getVal()) {
			return 1;
		} else {
			return 0;
		}
	}

	private int compareConnType(ConnectType lConnType, ConnectType rConnType) {
		if (lConnType.getConnType() < rConnType.getConnType())
			return -1;
		else if (lConnType.getConnType() > rConnType.getConnType())
			return 1;
		else
			return 0;
	}
}
