// Stand-in for the server's Bukkit API: a player's profile, with its textures.
package org.bukkit.profile;

import java.util.UUID;

public class PlayerProfile {

    private final UUID uniqueId;
    private final PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public PlayerTextures getTextures() {
        return textures;
    }
}
