// Stand-in for the server's Bukkit API: a few base potion types.
package org.bukkit.potion;

public enum PotionType {
    WATER, UNCRAFTABLE, SPEED, SLOWNESS, STRENGTH
}
