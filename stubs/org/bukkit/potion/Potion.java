// Stand-in for the server's Bukkit API: a potion in its pre-1.9 form, kept in the item's durability:
// the type's ordinal in the low bits, then 0x20 for level 2, 0x40 for extended and 0x4000 for splash.
package org.bukkit.potion;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Potion {

    private final PotionType type;
    private final int level;
    private final boolean splash;
    private final boolean extended;

    public Potion(PotionType type, int level, boolean splash, boolean extended) {
        this.type = type;
        this.level = level;
        this.splash = splash;
        this.extended = extended;
    }

    public ItemStack toItemStack(int amount) {
        ItemStack item = new ItemStack(splash ? Material.SPLASH_POTION : Material.POTION, amount);
        item.setDurability((short) (type.ordinal() | (level > 1 ? 0x20 : 0) | (extended ? 0x40 : 0) | (splash ? 0x4000 : 0)));
        return item;
    }

    public static Potion fromItemStack(ItemStack item) {
        int data = item.getDurability();
        return new Potion(PotionType.values()[data & 0x1F], (data & 0x20) != 0 ? 2 : 1, (data & 0x4000) != 0, (data & 0x40) != 0);
    }

    public int getLevel() {
        return level;
    }

    public PotionType getType() {
        return type;
    }

    public boolean hasExtendedDuration() {
        return extended;
    }

    public boolean isSplash() {
        return splash;
    }
}
