/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: joins a room by its name.
 */
package sfs2x.client.requests;

public class JoinRoomRequest implements IRequest {
    public final String roomName;

    public JoinRoomRequest(String roomName) {
        this.roomName = roomName;
    }
}
