// Stand-in for NBT-API (relocated to de.tr7zw.advancedcrates.nbtapi): there are no data fixers here.
package de.tr7zw.advancedcrates.nbtapi.utils;

import de.tr7zw.advancedcrates.nbtapi.NBT;
import de.tr7zw.advancedcrates.nbtapi.iface.ReadWriteNBT;

import org.bukkit.inventory.ItemStack;

public final class DataFixerUtil {

    private DataFixerUtil() {
    }

    /** The item in its NBT form, with the old tag string as its custom tags. */
    public static ReadWriteNBT convertOldNBT(ItemStack item, String oldTags) {
        ItemStack copy = item.clone();
        NBT.modify(copy, nbt -> nbt.mergeCompound(NBT.parseNBT(oldTags)));
        return NBT.itemStackToNBT(copy);
    }

    /** Returns nbt as it is. */
    public static ReadWriteNBT fixUpItemData(ReadWriteNBT nbt, int fromDataVersion, int toDataVersion) {
        return nbt;
    }

    /** The data version of 1.20.6. */
    public static int getCurrentVersion() {
        return 3839;
    }
}
