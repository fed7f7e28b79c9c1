// Stand-in for the server's Bukkit API: the meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    PlayerProfile getOwnerProfile();

    void setOwnerProfile(PlayerProfile profile);
}
