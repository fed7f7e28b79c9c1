// Stand-in for the server's Bukkit API: a few enchantments, found by key.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class Enchantment {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("luck_of_the_sea");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_KEY.put(this.key, this);
    }

    public NamespacedKey getKey() {
        return key;
    }

    /**
     * Only these three keys resolve in this stub, so any other enchantment the game defines gives
     * null here.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }
}
