/*
 * Keyed store of byte values by tag and index. Adding does nothing, lookups return null, and
 * removals report false.
 */
package com.landicorp.android.mpos.reader;

import com.calmeto.mpos.support.MposStore;

public class LandiYeepayStore implements MposStore {

	@Override
	public void add(int tag, int index, byte[] value) {
	}

	@Override
	public byte[] getValue(int tag, int index) {
		return null;
	}

	@Override
	public void initStore() {
	}

	@Override
	public boolean remove(int tag, int index) {
		return false;
	}

}
