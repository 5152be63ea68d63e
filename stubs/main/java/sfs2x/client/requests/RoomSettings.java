/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: the name, user cap and game flag of a new room.
 */
package sfs2x.client.requests;

import java.io.Serializable;

public class RoomSettings implements Serializable {
    private final String name;
    /**
     * Unset, this stays 0 here, while SmartFox defaults to 10.
     */
    private int maxUsers;
    private boolean game;

    public RoomSettings(String name) {
        this.name = name;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public String getName() {
        return name;
    }

    public int getMaxUsers() {
        return maxUsers;
    }
}
