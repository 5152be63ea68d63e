/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: creates a room, and joins it when autoJoin is true.
 */
package sfs2x.client.requests;

public class CreateRoomRequest implements IRequest {
    public final RoomSettings settings;
    public final boolean autoJoin;

    public CreateRoomRequest(RoomSettings settings, boolean autoJoin) {
        this.settings = settings;
        this.autoJoin = autoJoin;
    }
}
