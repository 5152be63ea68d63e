/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: a map of typed values, in the order they were put.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<>();

    /**
     * Stores any key and value as given, null included; the SmartFoxServer client's SFSObject
     * rejects a null key or value with an IllegalArgumentException.
     */
    private void put(String key, SFSDataType type, Object value) {
        data.put(key, new SFSDataWrapper(type, value));
    }

    public void putBool(String key, boolean value) {
        put(key, SFSDataType.BOOL, value);
    }

    public void putInt(String key, int value) {
        put(key, SFSDataType.INT, value);
    }

    public void putUtfString(String key, String value) {
        put(key, SFSDataType.UTF_STRING, value);
    }

    public void putByteArray(String key, byte[] value) {
        put(key, SFSDataType.BYTE_ARRAY, value);
    }

    public void putIntArray(String key, Collection<Integer> value) {
        put(key, SFSDataType.INT_ARRAY, value);
    }

    public void putUtfStringArray(String key, Collection<String> value) {
        put(key, SFSDataType.UTF_STRING_ARRAY, value);
    }

    public void putSFSObject(String key, ISFSObject value) {
        put(key, SFSDataType.SFS_OBJECT, value);
    }

    public void putSFSArray(String key, ISFSArray value) {
        put(key, SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public Iterator<Map.Entry<String, SFSDataWrapper>> iterator() {
        return data.entrySet().iterator();
    }
}
