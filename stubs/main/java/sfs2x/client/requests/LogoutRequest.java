/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: leaves the room and the zone.
 */
package sfs2x.client.requests;

public class LogoutRequest implements IRequest {
}
