// Stand-in for the card-reader SDK's Storage: named record files in the reader's memory. A file is made with
// initializeRecord(name, record length, key offset, key length, ...): records are found by the key at that place.
// updateRecord with no new content deletes the record.
package com.newland.mtype.module.common.storage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Storage {

    private static class RecordFile {
        int length;
        int keyOffset;
        int keyLength;
        final List<byte[]> records = new ArrayList<byte[]>();
    }

    private final Map<String, RecordFile> files = new HashMap<String, RecordFile>();

    public synchronized boolean initializeRecord(String name, int recordLength, int keyOffset, int keyLength,
            int otherOffset, int otherLength) {
        RecordFile f = new RecordFile();
        f.length = recordLength;
        f.keyOffset = keyOffset;
        f.keyLength = keyLength;
        files.put(name, f);
        return keyOffset + keyLength <= recordLength;
    }

    public synchronized boolean addRecord(String name, byte[] record) {
        RecordFile f = files.get(name);
        if (f == null || record.length > f.length || record.length < f.keyOffset + f.keyLength) {
            return false;
        }
        return f.records.add(record.clone());
    }

    /** The first record of the file whose key is this one, or null. */
    public synchronized byte[] fetchRecord(String name, int field, String key, Object other) {
        int i = find(name, key);
        return i < 0 ? null : files.get(name).records.get(i).clone();
    }

    public synchronized boolean updateRecord(String name, int field, String key, Object other, byte[] content) {
        int i = find(name, key);
        if (i < 0) {
            return false;
        }
        if (content == null) {
            files.get(name).records.remove(i);
        } else {
            files.get(name).records.set(i, content.clone());
        }
        return true;
    }

    private int find(String name, String key) {
        RecordFile f = files.get(name);
        if (f != null) {
            byte[] k = key.getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < f.records.size(); i++) {
                byte[] r = f.records.get(i);
                if (Arrays.equals(k, Arrays.copyOfRange(r, f.keyOffset, f.keyOffset + f.keyLength))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
