/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: a map of typed values, iterated as entries of key
 * and wrapper.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface ISFSObject extends Iterable<Map.Entry<String, SFSDataWrapper>>, Serializable {
    void putBool(String key, boolean value);

    void putInt(String key, int value);

    void putUtfString(String key, String value);

    void putByteArray(String key, byte[] value);

    void putIntArray(String key, Collection<Integer> value);

    void putUtfStringArray(String key, Collection<String> value);

    void putSFSObject(String key, ISFSObject value);

    void putSFSArray(String key, ISFSArray value);
}
