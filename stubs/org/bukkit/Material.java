// Stand-in for the server's Bukkit API: a handful of materials, one of each kind the plug-in treats apart.
package org.bukkit;

public enum Material {
    AIR(0), STONE(0), DIAMOND(0), DIAMOND_SWORD(1561), TRIPWIRE_HOOK(0), PLAYER_HEAD(0), POTION(0),
    SPLASH_POTION(0), FIREWORK_ROCKET(0), LEATHER_CHESTPLATE(80);

    private final short maxDurability;

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
