/*
 * Wraps one PotionEffect and converts it to and from the text form key;duration;amplifier.
 * fromString splits on semicolons, looks the type up as a minecraft namespaced key and parses the
 * two numbers. toString writes the type's key with the same separators, so an input like "
 * Speed;200;1" comes back as "speed;200;1".
 */
package me.PM2.AdvancedCrates.rewards;

import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A potion effect written "key;duration;amplifier", for example "speed;200;1".
 */
public class CompressedPotionEffect {

    private final PotionEffect potionEffect;

    public CompressedPotionEffect(PotionEffect potionEffect) {
        this.potionEffect = potionEffect;
    }

    public PotionEffect getPotionEffect() {
        return potionEffect;
    }

    /**
     * Throws on a form other than key;duration;amplifier, an unknown effect or a part that is not a number.
     */
    public static CompressedPotionEffect fromString(String string) {
        String[] split = string.split(";");
        if (split.length != 3) {
            throw new IllegalArgumentException("Not formatted effect;duration;amplifier: " + string);
        }
        // Only the minecraft namespace is searched; trimming and lower-casing let SPEED or padded
        // names resolve.
        PotionEffectType type = PotionEffectType.getByKey(NamespacedKey.minecraft(split[0].trim().toLowerCase(Locale.ENGLISH)));
        if (type == null) {
            throw new IllegalArgumentException("Unknown potion effect: " + split[0]);
        }
        // Duration is in ticks; Integer.parseInt throws NumberFormatException for a part such as
        // the one in speed;long;1.
        return new CompressedPotionEffect(new PotionEffect(type, Integer.parseInt(split[1].trim()), Integer.parseInt(split[2].trim())));
    }

    @Override
    public String toString() {
        return potionEffect.getType().getKey().getKey() + ";" + potionEffect.getDuration() + ";" + potionEffect.getAmplifier();
    }
}
