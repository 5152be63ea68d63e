/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: a list of typed values.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SFSArray implements ISFSArray {
    private final List<SFSDataWrapper> data = new ArrayList<>();

    public void addBool(boolean value) {
        data.add(new SFSDataWrapper(SFSDataType.BOOL, value));
    }

    public void addInt(int value) {
        data.add(new SFSDataWrapper(SFSDataType.INT, value));
    }

    public void addUtfString(String value) {
        data.add(new SFSDataWrapper(SFSDataType.UTF_STRING, value));
    }

    public void addByteArray(byte[] value) {
        data.add(new SFSDataWrapper(SFSDataType.BYTE_ARRAY, value));
    }

    public void addSFSObject(ISFSObject value) {
        data.add(new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
    }

    @Override
    public Iterator<SFSDataWrapper> iterator() {
        return data.iterator();
    }
}
