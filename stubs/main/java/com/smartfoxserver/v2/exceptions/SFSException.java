/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: the error that an event listener may throw.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
}
