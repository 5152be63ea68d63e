/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: a list of typed values, iterated as wrappers.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;

public interface ISFSArray extends Iterable<SFSDataWrapper>, Serializable {
    void addBool(boolean value);

    void addInt(int value);

    void addUtfString(String value);

    void addByteArray(byte[] value);

    void addSFSObject(ISFSObject value);
}
