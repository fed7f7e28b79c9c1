// Stand-in for the server's Bukkit API: a few potion effect types, with small ids, legacy names and keys.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

public final class PotionEffectType {

    public static final PotionEffectType SPEED = new PotionEffectType(1, "SPEED", "speed");
    public static final PotionEffectType SLOW = new PotionEffectType(2, "SLOW", "slowness");
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType(3, "INCREASE_DAMAGE", "strength");

    /**
     * Only these three types exist, so getByName, getById and getByKey give null for every other
     * effect the game defines.
     */
    private static final PotionEffectType[] VALUES = {SPEED, SLOW, INCREASE_DAMAGE};

    private final int id;
    private final String name;
    private final NamespacedKey key;

    private PotionEffectType(int id, String name, String key) {
        this.id = id;
        this.name = name;
        this.key = NamespacedKey.minecraft(key);
    }

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : VALUES) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static PotionEffectType getById(int id) {
        return id > 0 && id <= VALUES.length ? VALUES[id - 1] : null;
    }

    public static PotionEffectType getByKey(NamespacedKey key) {
        for (PotionEffectType type : VALUES) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public NamespacedKey getKey() {
        return key;
    }
}
