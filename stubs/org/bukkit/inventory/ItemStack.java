// Stand-in for the server's Bukkit API: a stack of items; its meta is handed out and stored as copies.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private CraftMetaItem meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The damage of the item. */
    public short getDurability() {
        return meta == null ? 0 : (short) meta.getDamage();
    }

    public void setDurability(short durability) {
        CraftMetaItem changed = (CraftMetaItem) getItemMeta();
        if (changed != null) {
            changed.setDamage(durability);
            setItemMeta(changed);
        }
    }

    public MaterialData getData() {
        return new MaterialData((byte) getDurability());
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta, of the kind the material takes; null for AIR. */
    public ItemMeta getItemMeta() {
        return meta == null ? CraftMetaItem.create(type) : meta.clone();
    }

    /**
     * This stub always returns true, unlike Bukkit, which returns false when the meta does not
     * suit the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || type == Material.AIR ? null : (CraftMetaItem) itemMeta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? new HashMap<>() : meta.getEnchants();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }
}
