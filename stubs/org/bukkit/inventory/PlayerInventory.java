// Stand-in for the server's Bukkit API: a player's inventory slots.
package org.bukkit.inventory;

public interface PlayerInventory {

    ItemStack[] getContents();
}
