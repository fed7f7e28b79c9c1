// Stand-in for the server's Bukkit API: a player, as far as the plug-in looks at one.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public interface Player {

    PlayerInventory getInventory();
}
