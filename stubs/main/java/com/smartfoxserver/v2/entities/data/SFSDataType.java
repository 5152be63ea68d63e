/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: the types of the values that SFSObject and SFSArray hold.
 */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
    /**
     * This stub lacks the client's NULL type.
     */
    BOOL, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, UTF_STRING,
    BOOL_ARRAY, BYTE_ARRAY, SHORT_ARRAY, INT_ARRAY, LONG_ARRAY, FLOAT_ARRAY, DOUBLE_ARRAY,
    UTF_STRING_ARRAY, SFS_ARRAY, SFS_OBJECT
}
