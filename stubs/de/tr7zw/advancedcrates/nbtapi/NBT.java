// Stand-in for NBT-API (relocated to de.tr7zw.advancedcrates.nbtapi): reads and writes an item's custom tags,
// which the stand-in item meta holds, and the item's NBT form {components:{"minecraft:custom_data":{..}},count:N,id:".."}.
package de.tr7zw.advancedcrates.nbtapi;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import de.tr7zw.advancedcrates.nbtapi.iface.ReadWriteNBT;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.inventory.ItemStack;

public final class NBT {

    private static final String CUSTOM_DATA = "minecraft:custom_data";

    private NBT() {
    }

    /** The item's custom tags; empty when it has none. */
    static NBTContainer readCustomData(ItemStack item) {
        CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
        return meta == null || meta.getCustomData() == null ? new NBTContainer() : new NBTContainer(meta.getCustomData());
    }

    /** Replaces the item's custom tags; an item without meta (AIR) takes none. */
    static void writeCustomData(ItemStack item, NBTContainer tags) {
        CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
        if (meta != null) {
            meta.setCustomData(tags.tags.isEmpty() ? null : tags.toString());
            item.setItemMeta(meta);
        }
    }

    /**
     * Only the custom tags, count and id go into this form. NBT-API writes out the whole item, so
     * name, lore, enchantments and other meta are missing here.
     */
    public static ReadWriteNBT itemStackToNBT(ItemStack item) {
        NBTContainer components = new NBTContainer();
        NBTContainer customData = readCustomData(item);
        if (!customData.tags.isEmpty()) {
            components.tags.put(CUSTOM_DATA, customData);
        }
        NBTContainer nbt = new NBTContainer();
        nbt.tags.put("components", components);
        nbt.tags.put("count", (long) item.getAmount());
        nbt.tags.put("id", "minecraft:" + item.getType().name().toLowerCase(Locale.ENGLISH));
        return nbt;
    }

    public static ItemStack itemStackFromNBT(ReadWriteNBT nbt) {
        NBTContainer compound = (NBTContainer) nbt;
        String id = compound.getString("id");
        Material material = Material.getMaterial(id.substring(id.indexOf(':') + 1).toUpperCase(Locale.ENGLISH));
        Object count = compound.tags.get("count");
        ItemStack item = new ItemStack(material == null ? Material.AIR : material, count instanceof Number ? ((Number) count).intValue() : 1);
        Object components = compound.tags.get("components");
        if (components instanceof NBTContainer && ((NBTContainer) components).tags.get(CUSTOM_DATA) instanceof NBTContainer) {
            writeCustomData(item, (NBTContainer) ((NBTContainer) components).tags.get(CUSTOM_DATA));
        }
        return item;
    }

    public static ReadWriteNBT parseNBT(String snbt) {
        return new NBTContainer(snbt);
    }

    /** Changes the item's custom tags in place. */
    public static void modify(ItemStack item, Consumer<ReadWriteNBT> modifier) {
        NBTContainer tags = readCustomData(item);
        modifier.accept(tags);
        writeCustomData(item, tags);
    }

    public static <T> T get(ItemStack item, Function<ReadWriteNBT, T> getter) {
        return getter.apply(readCustomData(item));
    }
}
