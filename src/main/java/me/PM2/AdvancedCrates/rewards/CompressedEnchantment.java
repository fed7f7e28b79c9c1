package me.PM2.AdvancedCrates.rewards;

import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/**
 * An enchantment and its level, written "key;level", for example "sharpness;5".
 */
public class CompressedEnchantment {

    private final Enchantment enchantment;
    private final int level;

    public CompressedEnchantment(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Throws on a form other than key;level, an unknown enchantment or a level that is not a number.
     */
    public static CompressedEnchantment fromString(String string) {
        String[] split = string.split(";");
        if (split.length != 2) {
            throw new IllegalArgumentException("Not formatted enchant;level: " + string);
        }
        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(split[0].trim().toLowerCase(Locale.ENGLISH)));
        if (enchantment == null) {
            throw new IllegalArgumentException("Unknown enchantment: " + split[0]);
        }
        return new CompressedEnchantment(enchantment, Integer.parseInt(split[1].trim()));
    }

    @Override
    public String toString() {
        return enchantment.getKey().getKey() + ";" + level;
    }
}
