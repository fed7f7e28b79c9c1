// Stand-in for NBT-API (relocated to de.tr7zw.advancedcrates.nbtapi): the custom tags of a copy of an item.
package de.tr7zw.advancedcrates.nbtapi;

import de.tr7zw.advancedcrates.nbtapi.iface.ReadWriteNBT;

import org.bukkit.inventory.ItemStack;

public class NBTItem extends NBTContainer {

    private final ItemStack item;

    public NBTItem(ItemStack item) {
        this.item = item.clone();
        tags.putAll(NBT.readCustomData(item).tags);
    }

    /** The copy, carrying the tags as they are now. */
    public ItemStack getItem() {
        NBT.writeCustomData(item, this);
        return item;
    }

    /** Copies this item's custom tags onto target. */
    public void mergeCustomNBT(ItemStack target) {
        NBT.modify(target, nbt -> nbt.mergeCompound(this));
    }

    /** The custom tags, or null when there are none. */
    public ReadWriteNBT getCompound() {
        return tags.isEmpty() ? null : this;
    }
}
