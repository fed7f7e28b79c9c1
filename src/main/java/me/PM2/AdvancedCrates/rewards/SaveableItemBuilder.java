/*
 * Converts one item to and from config entries under a path prefix, and checks whether a player
 * holds an item that counts as a crate key. saveItem writes the item's material, damage, name,
 * lore, enchantments, flags, color, attributes, firework and potion data, unbreakable state and
 * model data as separate keys under that prefix. loadItem reads those keys back in a fixed order:
 * it rebuilds the stack, clears meta that a restored NBT string brought in, layers the config
 * values on top, then stores clones and writes an identifying NBT tag. Many steps branch on the
 * running server version. hasKeyInInventory scans a player's inventory through keyMatchesToStack,
 * which combines a type check with optional name, lore, NBT and enchantment checks.
 */
package me.PM2.AdvancedCrates.rewards;

import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XPotion;
import com.google.common.base.Enums;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;

import de.tr7zw.advancedcrates.nbtapi.NBT;
import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import de.tr7zw.advancedcrates.nbtapi.iface.ReadWriteNBT;
import de.tr7zw.advancedcrates.nbtapi.utils.DataFixerUtil;
import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.SkullCreator;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.AdvancedCrates.utils.VersionUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.Potion;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

/**
 * Adds config persistence and key matching to ItemBuilder, whose inherited stack, meta and
 * collected enchantments, potion effects, lore and flags these methods read and replace.
 */
public class SaveableItemBuilder extends ItemBuilder {

    public SaveableItemBuilder(ItemStack itemStack) {
        super(itemStack);
    }

    public SaveableItemBuilder(XMaterial mat) {
        super(mat);
    }

    /**
     * Each key is link plus a dot plus the field name, or the bare field name when link is empty;
     * for example, link "Prizes.1" gives "Prizes.1.Material". Empty lists and a missing name are
     * set to null rather than skipped. The reward flag is not read here.
     */
    public void saveItem(
            SimpleConfig configFile, String link, boolean reward) {

        // Material and damage are written along the XMaterial path when possible. The catch
        // repeats the plain Bukkit path if anything in the try throws.
        try {
            // When XMaterial recognises the Bukkit type name, its name is stored, so loading
            // through Utils.getItem sees the cross-version material name.
            if (XMaterial.matchXMaterial(getItemStack().getType().name()).isPresent()) {
                XMaterial xmat = XMaterial.matchXMaterial(getItemStack());
                configFile.set(link.equals("") ? "Material" : link + ".Material", xmat.name());
                // On servers older than 1.13, a data value of 0 is written as null, so the Damage
                // key is cleared. Otherwise the XMaterial data byte is stored.
                configFile.set(link.equals("") ? "Damage" : link + ".Damage", (xmat.getData() == 0) && !VersionUtils.Version.v1_13.isServerVersionOrLater() ? null : (xmat.getData() + "").contains("material.MaterialData") ? null : xmat.getData());
            } else {
                // Unknown types fall back to the raw Bukkit enum name. On 1.13 and later, damage
                // comes from the Damageable meta, or is 0 when the stack has no meta.
                configFile.set(link.equals("") ? "Material" : link + ".Material", getItemStack().getType().toString());
                if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1) && getItemStack().getData() != null) {
                    configFile.set(link.equals("") ? "Damage" : link + ".Damage", (getItemStack().getItemMeta() == null ? 0 : (((Damageable)getItemStack().getItemMeta()).getDamage() + "").contains("material.MaterialData") ? null : (short) ((Damageable)getItemStack().getItemMeta()).getDamage()));
                }
            }
        } catch (Exception e) {
            configFile.set(link.equals("") ? "Material" : link + ".Material", getItemStack().getType().toString());
            if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1) && getItemStack().getData() != null) {
                configFile.set(link.equals("") ? "Damage" : link + ".Damage", (getItemStack().getItemMeta() == null ? 0 : (((Damageable)getItemStack().getItemMeta()).getDamage() + "").contains("material.MaterialData") ? null : (short) ((Damageable)getItemStack().getItemMeta()).getDamage()));
            }
        }
        // A head texture is written only when it is non-empty. Glow and Amount are always written.
        if (getBase64texture() != null && !getBase64texture().equals("")) {
            configFile.set(link.equals("") ? "Base64Texture" : link + ".Base64Texture", getBase64texture());
        }
        configFile.set(link.equals("") ? "Glow" : link + ".Glow", isGlowing());
        configFile.set(link.equals("") ? "Amount" : link + ".Amount", getItemStack().getAmount());

        // On 1.13 and later, a non-zero legacy data byte causes the damage to be rewritten from
        // the meta, which replaces the value stored above.
        if(VersionUtils.Version.v1_13.isServerVersionOrLater()) {
            if(getItemMeta() instanceof Damageable) {
                if(getItemStack().getData() != null && getItemStack().getData().getData() != 0) {
                    configFile.set(link.equals("") ? "Damage" : link + ".Damage", (((Damageable) getItemMeta()).getDamage() + "").contains("material.MaterialData") ? null : (short) ((Damageable) getItemMeta()).getDamage());
                }
            }
        }

        if (!hasDisplayName()) {
            configFile.set(link.equals("") ? "Name" : link + ".Name", null);
        } else {
            configFile.set(link.equals("") ? "Name" : link + ".Name", getDisplayNameFromChatColor());
        }

        // Each enchantment is stored as its CompressedEnchantment.toString form, which loadItem
        // parses back with CompressedEnchantment.fromString.
        if (!getEnchantments().isEmpty()) {
            List<String> write = new ArrayList<>();
            for (CompressedEnchantment enchantment : getEnchantments()) {
                write.add(enchantment.toString());
            }
            configFile.set(link.equals("") ? "Enchantments" : link + ".Enchantments", write);
        } else {
            configFile.set(link.equals("") ? "Enchantments" : link + ".Enchantments", null);
        }
        // Potion effects use the same round trip through CompressedPotionEffect toString and
        // fromString.
        if (!getPotionEffects().isEmpty()) {
            List<String> write = new ArrayList<>();
            for (CompressedPotionEffect potionEffect : getPotionEffects()) {
                write.add(potionEffect.toString());
            }
            configFile.set(link.equals("") ? "PotionEffects" : link + ".PotionEffects", write);
        } else {
            configFile.set(link.equals("") ? "PotionEffects" : link + ".PotionEffects", null);
        }
        // Lore lines are passed through Utils.fromColor before storing. loadItem adds them back
        // one at a time through addLoreLine.
        if (!getLores().isEmpty()) {
            configFile.set(link.equals("") ? "Lores" : link + ".Lores", Utils.fromColor(getLores()));
        } else {
            configFile.set(link.equals("") ? "Lores" : link + ".Lores", null);
        }
        // On MC1_20_R4 and later, the whole item is saved as an NBT string. loadItem only restores
        // string values that contain "{components:{".
        if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_20_R4)) {
            configFile.set(link.equals("") ? "NBTtags" : link + ".NBTtags", NBT.itemStackToNBT(getItem()).toString());
        } else if (getNBTTags() != null && !getNBTTags().isEmpty()) {
            configFile.set(link.equals("") ? "NBTtags" : link + ".NBTtags", getNBTTags());
        }
        // Flags are stored by enum name and read back with ItemFlag.valueOf. Unknown names are
        // skipped on load.
        if (!getItemFlags().isEmpty()) {
            List<String> write = new ArrayList<>();
            for (ItemFlag flag : getItemFlags()) {
                write.add(flag.name());
            }
            configFile.set(link.equals("") ? "ItemFlags" : link + ".ItemFlags", write);
        } else {
            configFile.set(link.equals("") ? "ItemFlags" : link + ".ItemFlags", null);
        }

        // Colour is stored as three integer keys. loadItem treats any missing or non-integer
        // channel as 0.
        if(isColorable() && getColor() != null) {
            configFile.set(link.equals("") ? "ColorRed" : link + ".ColorRed", getColor().getR());
            configFile.set(link.equals("") ? "ColorGreen" : link + ".ColorGreen", getColor().getG());
            configFile.set(link.equals("") ? "ColorBlue" : link + ".ColorBlue", getColor().getB());
        }

        if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
            try {
                // attribute name is looked up reflectively
                final Class<?> attributeClass = Class.forName("org.bukkit.attribute.Attribute");
                // name() is resolved on the Attribute class at runtime instead of being called
                // directly, so this call is not bound at compile time to how Attribute is
                // declared.
                final Method attributeName = attributeClass.getMethod("name");

                if(XMaterial.supports(13)) {
                    // The multimap is null-checked before its entries are walked.
                    Multimap<Attribute, AttributeModifier> multiAttributes = this.getItemMeta().getAttributeModifiers();
                    if (multiAttributes != null) {
                        for (Map.Entry<Attribute, AttributeModifier> entry : multiAttributes.entries()) {
                            Object attribute = entry.getKey();
                            AttributeModifier modifier = entry.getValue();

                            if (attribute != null && modifier != null) {
                                String attrName = (String) attributeName.invoke(attribute);
                                // Keys are grouped by attribute name. For example, link "Prizes.1"
                                // and GENERIC_ARMOR give "Prizes.1.Attributes.GENERIC_ARMOR.Id". A
                                // later modifier of the same attribute writes over the keys of an
                                // earlier one.
                                final String fullPath = link.isEmpty() ? "Attributes." + attrName + '.' : (link + ".Attributes." + attrName + '.');
                                try {
                                    configFile.set(fullPath + "Id", modifier.getUniqueId().toString());
                                    configFile.set(fullPath + "Name", modifier.getName());
                                    configFile.set(fullPath + "Amount", modifier.getAmount());
                                    configFile.set(fullPath + "Operation", modifier.getOperation().name());
                                    // A null slot is left out. On load, a missing Slot becomes
                                    // HAND.
                                    if (modifier.getSlot() != null)
                                        configFile.set(fullPath + "Slot", modifier.getSlot().name());
                                } catch (final Exception ex) {
                                    // A modifier that fails to save is reported with the item's
                                    // name, material and path, and the loop moves on to the next
                                    // entry.
                                    ex.printStackTrace();
                                    System.out.println("WARNING. Please look into this item, it appears to cause issues when saving files! - ");
                                    System.out.println("Name: " + getName(false));
                                    System.out.println("Material: " + getMaterial());
                                    System.out.println("Path: " + fullPath);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each firework effect goes into its own numbered section, starting at 0. The flicker and
        // trail flags, the type, and the base and fade colour lists all sit under that index.
        if(getItemMeta() instanceof FireworkMeta) {
            final FireworkMeta meta = (FireworkMeta) getItemMeta();
            configFile.set(link + ".Power", meta.getPower());

            int index = 0;
            for (FireworkEffect effect : meta.getEffects()) {
                configFile.set(link + ".Firework." + index + ".Type", effect.getType().name());

                final ConfigurationSection section;
                // An existing section at this index is reused. Otherwise one is created, so that
                // Flicker and Trail have a section to be set on.
                if (configFile.isConfigurationSection(link + ".Firework." + index)) {
                    section = configFile.getConfigurationSection(link + ".Firework." + index);
                } else section = configFile.createSection(link + ".Firework." + index);

                section.set("Flicker", effect.hasFlicker());
                section.set("Trail", effect.hasTrail());

                List<Color> colors = effect.getColors();
                List<Color> fadeColors = effect.getFadeColors();
                List<String> serializedColors = new ArrayList<>(colors.size());
                List<String> serializedFadeColors = new ArrayList<>(fadeColors.size());

                ConfigurationSection firework = section.createSection("Colors");

                for (Color color : colors) {
                    // Each colour becomes "r, g, b"; for example, pure red gives "255, 0, 0".
                    // parseColor reads this format back.
                    serializedColors.add(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
                }
                firework.set("Base", serializedColors);

                for (Color color : fadeColors) {
                    serializedFadeColors.add(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
                }
                firework.set("Fade", serializedFadeColors);
                index++;
            }
        }

        // Potion data is saved only on 1.9 and later, and only when the meta reports base potion
        // data.
        if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) && getItemMeta() instanceof PotionMeta && ((PotionMeta) getItemMeta()).getBasePotionData() != null) {
            if (XMaterial.supports(9)) {
                final PotionMeta meta = (PotionMeta) getItemMeta();
                // Each custom effect is written as "type name, duration, amplifier". On load, each
                // string goes to XPotion.parseEffect.
                final List<PotionEffect> customEffects = meta.getCustomEffects();
                final List<String> serializedCustomEffects = new ArrayList<>(customEffects.size());
                for (PotionEffect customEffect : customEffects) {
                    serializedCustomEffects.add(customEffect.getType().getName() + ", " + customEffect.getDuration() + ", " + customEffect.getAmplifier());
                }
                configFile.set(link + ".CustomEffects", serializedCustomEffects);
                configFile.set("BaseEffect", meta.getCustomEffects().stream()
                        .map(potion -> {
                            final NamespacedKey key = potion.getType().getKey();
                            final String typeName = key.getNamespace() + ':' + key.getKey();
                            return typeName + ", " + potion.getDuration() + ", " + potion.getAmplifier();
                        })
                        .collect(Collectors.toList()));
                // The potion colour is stored as a packed RGB int, which loadItem reads with
                // Color.fromRGB.
                if (meta.hasColor())
                    configFile.set(link + ".Color", meta.getColor().asRGB());
            } else {
                // Without 1.9 support, the legacy Potion view is built from the stack. A
                // durability of 0 is skipped, so no Level or BaseEffect is written for it.
                ItemStack stack = this.getItem();
                if (stack.getDurability() != 0) {
                    final Potion potion = Potion.fromItemStack(this.getItem());
                    configFile.set(link + ".Level", potion.getLevel());
                    configFile.set(link + ".BaseEffect", potion.getType().name() + ", " + potion.hasExtendedDuration() + ", " + potion.isSplash());
                }
            }
        }

        // On 1.13 and later, an unbreakable item writes isUnbreakable() directly. Otherwise the
        // value is read through the meta's spigot() accessor by reflection. Any failure leaves the
        // Unbreakable key unwritten.
        try {
            if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1) && getItemMeta().isUnbreakable()) {
                configFile.set(link.equals("") ? "Unbreakable" : link + ".Unbreakable", isUnbreakable());
            } else {
                Object spigot = getItemMeta().getClass().getMethod("spigot").invoke(getItemMeta());

                Method method = spigot.getClass().getMethod("isUnbreakable");
                configFile.set(link.equals("") ? "Unbreakable" : link + ".Unbreakable", method.invoke(spigot));
            }
        } catch (Exception ignored) {
        }
        
        // Custom model data is written only on 1.14 and later, and only when it is non-zero, so a
        // value of 0 never reaches the config.
        if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_14_R1) && getItemMeta().hasCustomModelData()) {
            int modelData = getItemMeta().getCustomModelData();
            String key = link.equals("") ? "CustomModelData" : link + ".CustomModelData";
            if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_11_R1) && modelData != 0) {
                configFile.set(key, modelData);
            }
        }
    }

    public boolean loadItem(
            SimpleConfig configFile, String link) {
        // Loads with reward set to true, so the item receives the AMC.Reward tag.
        return loadItem(configFile, link, true);
    }

    /**
     * Returns false only when neither Material nor Item exists under link; every other path
     * returns true. The order matters: the stack is created first, a stored NBT value may replace
     * it wholesale, meta from that NBT is then cleared, and only after that are the config values
     * applied.
     */
    public boolean loadItem(
            SimpleConfig configFile, String link, boolean reward) {

        if (!configFile.contains(link.equals("") ? "Material" : link + ".Material")) {
            if(!configFile.contains(link.equals("") ? "Item" : link + ".Item")){
                return false;
            }else {
                // An Item key is accepted in place of Material and resolved through the same
                // Utils.getItem call.
                setItemStack(Utils.getItem(configFile.getString(link.equals("") ? "Item" : link + ".Item")));
            }
        } else {
            setItemStack(Utils.getItem(configFile.getString(link.equals("") ? "Material" : link + ".Material")));
        }

        if (configFile.contains(link.equals("") ? "NBTtags" : link + ".NBTtags")) {
            // In list form, each string is merged into a clone of the item. mergeCustomNBT then
            // copies the custom tags onto a fresh stack of the same type. That stack's compound
            // becomes the stored NBT string and is reapplied.
            if(configFile.get(link.equals("") ? "NBTtags" : link + ".NBTtags").getClass() == ArrayList.class) {
                List<String> cfgNBTTags = configFile.getStringList(link.equals("") ? "NBTtags" : link + ".NBTtags");
                ItemStack tempItem = getItem().clone();
                for (String tag : cfgNBTTags) {
                    NBT.modify(tempItem, nbt -> {
                        nbt.mergeCompound(NBT.parseNBT(tag));
                    });
                }
                ItemStack temp = new ItemStack(getItem().getType());
                NBTItem nbtItem = new NBTItem(tempItem);
                nbtItem.mergeCustomNBT(temp);
                Object compound = new NBTItem(temp).getCompound();
                if (compound != null) {
                    setNBTTags(compound.toString());
                    reapplyNBTTags();
                }
            } else {
                // Up to MC1_20_R3, a string value is stored and reapplied only when it contains
                // "{components:{". Parse failures are printed and loading continues.
                if (MinecraftVersion.isOlderOrEqualThanVersion(MinecraftVersion.MC1_20_R3)) {
                    try {
                        if (((String) configFile.get(link.equals("") ? "NBTtags" : link + ".NBTtags")).contains("{components:{")) {
                            setNBTTags((String) configFile.get(link.equals("") ? "NBTtags" : link + ".NBTtags"));
                            reapplyNBTTags();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // On newer servers, the string is parsed into an NBT compound.
                        // NBT.itemStackFromNBT then replaces the current item, including its type
                        // and amount.
                        if (((String) configFile.get(link.equals("") ? "NBTtags" : link + ".NBTtags")).contains("{components:{")) {
                            setNBTTags(configFile.getString(link.equals("") ? "NBTtags" : link + ".NBTtags"));
                            ReadWriteNBT nbt;
                            if (getNBTTags().contains("{components")) {
                                nbt = NBT.parseNBT(getNBTTags());
                            } else {
                                nbt = DataFixerUtil.convertOldNBT(getItem(), getNBTTags());
                                if (nbt != null) {
                                    nbt = DataFixerUtil.fixUpItemData(nbt, 3700, DataFixerUtil.getCurrentVersion());
                                    setNBTTags(nbt.toString());
                                }
                            }
                            if (nbt != null) {
                                setItem(NBT.itemStackFromNBT(nbt));
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

                // This runs for every string-form NBTtags value. The steps below re-add lore
                // lines, enchantments, flags, attributes and firework effects from the config.
                // Clearing them from the restored item keeps them from appearing twice.
                final ItemMeta meta = this.getItemMeta();
                if (meta != null) {
                    if (meta.hasLore()) {
                        // Lore is cleared by setting an empty list, so the later addLoreLine calls
                        // start from nothing.
                        meta.setLore(new ArrayList<>());
                    }
                    if (meta.hasDisplayName())
                        meta.setDisplayName(null);
                    if (meta.hasEnchants()) {
                        for (Enchantment enchantment : meta.getEnchants().keySet()) {
                            meta.removeEnchant(enchantment);
                        }
                    }
                    if (!meta.getItemFlags().isEmpty()) {
                        meta.getItemFlags().forEach(meta::removeItemFlags);
                    }
                    if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1) && meta.hasAttributeModifiers()) {
                        for (Attribute attribute : meta.getAttributeModifiers().keySet()) {
                            meta.removeAttributeModifier(attribute);
                        }
                    }
                    if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_14_R1) && meta.hasCustomModelData()) {
                        meta.setCustomModelData(0);
                    }
                    if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_11_R1))
                        meta.setUnbreakable(false);
                    if (meta instanceof FireworkMeta)
                        ((FireworkMeta) meta).clearEffects();
                    // The edited meta is set back so that the cleared state reaches the item
                    // before any later step reads it.
                    this.setItemMeta(meta);
                }
            }
        }

        // Damage is applied only when the stored text is an integer and is non-zero. For example,
        // "0" and "abc" both leave the item as it is.
        if (configFile.contains(link.equals("") ? "Damage" : link + ".Damage")) {
            if(Utils.isInteger(configFile.getString(link.equals("") ? "Damage" : link + ".Damage"))) {
                int data = Integer.parseInt(configFile.getString(link.equals("") ? "Damage" : link + ".Damage"));
                if (data != 0) {
                    setDamage(data);
                }
            }
        }

        if (!configFile.contains(link.equals("") ? "Name" : link + ".Name")) {
            setName(null);
        }
        // getString yields null for a missing Name key, so the name ends up unset in that case as
        // well.
        setName(configFile.getString(link.equals("") ? "Name" : link + ".Name"));

        if (configFile.contains(link.equals("") ? "Lores" : link + ".Lores")) {
            for (String line : configFile.getStringList(link.equals("") ? "Lores" : link + ".Lores")) {
                addLoreLine(line);
            }
        }

        // The expected format is "enchant;level". A bad line is printed and skipped, and the
        // remaining lines still load.
        if (configFile.contains(link.equals("") ? "Enchantments" : link + ".Enchantments")) {
            for (String string : configFile.getStringList(link.equals("") ? "Enchantments" : link + ".Enchantments")) {
                try {
                    addEnchantment(CompressedEnchantment.fromString(string));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    System.out.println(string + " is not formatted enchant;level or either the enchant is not a valid enchantment or the level is not a number.");
                }
            }
        }

        // Glow is applied only when no enchantments were loaded. A Glow key takes priority over an
        // Enchanted key. For example, with link "Prizes.1" and only Enchanted present,
        // "Prizes.1.Enchanted" is read, and the value must parse as a boolean.
        if (configFile.contains(link.equals("") ? "Glow" : link + ".Glow") && getEnchantments().isEmpty() || configFile.contains(link.equals("") ? "Enchanted" : link + ".Enchanted") && getEnchantments().isEmpty()) {
            String check = configFile.getString(link.equals("") ? (configFile.contains(link.equals("") ? "Glow" : link + ".Glow") ? "Glow" : "Enchanted") : link + (configFile.contains(link.equals("") ? "Glow" : link + ".Glow") ? ".Glow" : ".Enchanted"));
            if(Utils.isBoolean(check)) {
                setGlow(Boolean.parseBoolean(check));
            }
        }

        // Any exception while setting Unbreakable is ignored, so the rest of the item still loads.
        try {
            if (configFile.contains(link.equals("") ? "Unbreakable" : link + ".Unbreakable")) {
                setUnbreakable(configFile.getBoolean(link.equals("") ? "Unbreakable" : link + ".Unbreakable"));
            }
        } catch (Exception ignored) {
        }

        // Each potion effect string is parsed separately. A failing line is printed and skipped.
        if (configFile.contains(link.equals("") ? "PotionEffects" : link + ".PotionEffects")) {
            for (String string : configFile.getStringList(link.equals("") ? "PotionEffects" : link + ".PotionEffects")) {
                try {
                    addPotionEffect(CompressedPotionEffect.fromString(string));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        if (configFile.contains(link.equals("") ? "ItemFlags" : link + ".ItemFlags")) {
            for (String flag : configFile.getStringList(link.equals("") ? "ItemFlags" : link + ".ItemFlags")) {
                // On MC1_20_R4 and later, HIDE_ATTRIBUTES also calls setHideTooltip, found by
                // reflection so this compiles against APIs that lack it. The flag itself is still
                // added below when it is a valid constant.
                if (flag.equalsIgnoreCase("HIDE_ATTRIBUTES") && MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_20_R4)) {
                    try {
                        ItemMeta.class.getMethod("setHideTooltip", boolean.class).invoke(getItemMeta(), true);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ItemFlag itemFlag;
                try {
                    // Names that are not ItemFlag constants are skipped silently. Matching is
                    // case-sensitive.
                    itemFlag = ItemFlag.valueOf(flag);
                } catch (Exception ignored) {
                    continue;
                }
                addItemFlag(itemFlag);
            }
        }

        // Each child key of Attributes is an attribute name, matching the layout saveItem writes.
        if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1)) {
            ConfigurationSection attributeSection = configFile.getConfigurationSection(link.equals("") ? "Attributes" : link + ".Attributes");
            ItemMeta meta = getItemMeta();
            if (attributeSection != null) {
                for (String att : attributeSection.getKeys(false)) {
                    // Unknown attribute names are logged in upper case and skipped.
                    Attribute attribute = getAttributeSafely(att);
                    if (attribute == null) {
                        Bukkit.getLogger().warning("Skipping unknown attribute: " + att.toUpperCase(Locale.ENGLISH));
                        continue;
                    }
                    // Id may be missing; a random one is used then
                    String unqID = attributeSection.getString(att + ".Id");
                    UUID id;

                    if (unqID != null) {
                        // A malformed Id makes UUID.fromString throw IllegalArgumentException,
                        // which nothing here catches, so it propagates out of loadItem.
                        id = UUID.fromString(unqID);
                    } else {
                        id = UUID.randomUUID();
                    }

                    // A missing Name gives null and a missing Amount gives 0.0. Missing or unknown
                    // Operation and Slot values fall back to ADD_NUMBER and HAND.
                    AttributeModifier modifier = new AttributeModifier(
                            id,
                            attributeSection.getString(att + ".Name"),
                            attributeSection.getDouble(att + ".Amount"),
                            getOperation(attributeSection.getString(att + ".Operation")),
                            getEquipmentSlot(attributeSection.getString(att + ".Slot")));
                    // If the item already has a modifier for this attribute, the config entry is
                    // skipped, so only one modifier per attribute comes from config.
                    if (meta.hasAttributeModifiers() && meta.getAttributeModifiers().containsKey(attribute)) {
                        continue;
                    }
                    meta.addAttributeModifier(attribute, modifier);
                }
                this.setItemMeta(meta);
            }
        }
        // The amount is applied only when it parses as an integer. Otherwise the amount the stack
        // was created with stays.
        if (configFile.contains(link.equals("") ? "Amount" : link + ".Amount")) {
            String amountStr = configFile.getString(link.equals("") ? "Amount" : link + ".Amount");
            if(Utils.isInteger(amountStr)) {
                this.getItemStack().setAmount(Integer.parseInt(amountStr));
            }
        }

        // This runs only when ColorRed exists and the item can be coloured. Missing or non-integer
        // channels become 0; for example, ColorRed 255 alone gives (255, 0, 0).
        if(configFile.contains(link.equals("") ? "ColorRed" : link + ".ColorRed") && isColorable()) {
            int red=0, green=0, blue=0;
            String r = configFile.getString(link.equals("") ? "ColorRed" : link + ".ColorRed");
            String g = configFile.getString(link.equals("") ? "ColorGreen" : link + ".ColorGreen");
            String b = configFile.getString(link.equals("") ? "ColorBlue" : link + ".ColorBlue");

            if(Utils.isInteger(r)) {
                red = Integer.parseInt(r);
            }
            if(Utils.isInteger(g)) {
                green = Integer.parseInt(g);
            }
            if(Utils.isInteger(b)) {
                blue = Integer.parseInt(b);
            }

            setColor(new RGBColor(red, green, blue));
        }

        if(getItemMeta() instanceof FireworkMeta) {
            FireworkMeta meta = (FireworkMeta) getItemMeta();
            // Power comes from getInt, so a missing Power key sets 0.
            meta.setPower(configFile.getInt(link + ".Power"));
            final ConfigurationSection section = configFile.getConfigurationSection(link + ".Firework");
            if (section != null) {
                for (String key : section.getKeys(false)) {
                    // Each numbered section under Firework becomes one effect. An unrecognised
                    // Type falls back to STAR.
                    final FireworkEffect.Builder builder = FireworkEffect.builder();
                    final ConfigurationSection firework = configFile.getConfigurationSection(link + ".Firework." + key);

                    builder.flicker(firework.getBoolean("Flicker"));
                    builder.trail(firework.getBoolean("Trail"));

                    builder.with(Enums.getIfPresent(FireworkEffect.Type.class, firework.getString("Type").toUpperCase(Locale.ENGLISH)).or(FireworkEffect.Type.STAR));

                    ConfigurationSection colors = firework.getConfigurationSection("Colors");
                    List<String> serializedColors = colors.getStringList("Base");
                    List<Color> parsedColors = new ArrayList<>(serializedColors.size());
                    // Colour strings go through parseColor, so malformed entries become black or
                    // white instead of failing.
                    for (String s : serializedColors) parsedColors.add(parseColor(s));
                    builder.withColor(parsedColors);

                    serializedColors = colors.getStringList("Fade");
                    parsedColors = new ArrayList<>(serializedColors.size());
                    for (String s : serializedColors) parsedColors.add(parseColor(s));
                    builder.withFade(parsedColors);

                    meta.addEffect(builder.build());
                }
            }
            this.setItemMeta(meta);
        }

        if (getItemMeta() instanceof PotionMeta) {
            if (XMaterial.supports(9)) {
                PotionMeta meta = (PotionMeta) getItemMeta();
                // Each custom effect string is parsed by XPotion.parseEffect and added with
                // overwrite set to true.
                for (String potionEffect : configFile.getStringList(link + ".CustomEffects")) {
                    XPotion.Effect effect = XPotion.parseEffect(potionEffect);
                    meta.addCustomEffect(effect.getEffect(), true);
                }

                String baseEffect = configFile.getString(link + ".BaseEffect");
                if (!Strings.isNullOrEmpty(baseEffect)) {
                    // BaseEffect is read as "TYPE, upgraded, extended", and missing parts count as
                    // false. For example, "SPEED, true" gives upgraded true and extended false.
                    String[] split = StringUtils.split(baseEffect, ',');
                    PotionType basePotion = null;

                    try {
                        // Up to MC1_20_R3, an unknown type falls back to the UNCRAFTABLE constant
                        // looked up by name. Later versions use get(), which throws for an unknown
                        // type. The catch retries the plain lookup and leaves basePotion null if
                        // that also fails.
                        if (MinecraftVersion.isOlderOrEqualThanVersion(MinecraftVersion.MC1_20_R3))
                            basePotion = Enums.getIfPresent(PotionType.class, split[0].trim().toUpperCase(Locale.ENGLISH)).or(PotionType.valueOf("UNCRAFTABLE"));
                        else
                            basePotion = Enums.getIfPresent(PotionType.class, split[0].trim().toUpperCase(Locale.ENGLISH)).get();
                    } catch (final Exception ex) {
                        try {
                            basePotion = Enums.getIfPresent(PotionType.class, split[0].trim().toUpperCase(Locale.ENGLISH)).get();
                        } catch (final Exception ignored) {
                        }
                    }
                    boolean isUpgraded = split.length != 1 && Boolean.parseBoolean(split[1].trim());
                    boolean isExtended = split.length > 2 && Boolean.parseBoolean(split[2].trim());

                    // Base potion data is set only when a type was resolved. Otherwise the meta
                    // keeps its base potion.
                    if (basePotion != null) {
                        meta.setBasePotionData(new PotionData(basePotion, isExtended, isUpgraded));
                        for (String customEffect : configFile.getStringList(link + ".BaseEffect")) {
                            XPotion.Effect effect = XPotion.parseEffect(customEffect);
                            if (effect.hasChance()) {
                                meta.addCustomEffect(effect.getEffect(), true);
                            }
                        }

                        if (configFile.contains("color")) {
                            meta.setColor(Color.fromRGB(configFile.getInt("color")));
                        }

                    }
                }
                // A Color key under link overrides any colour set earlier, then the meta is
                // written back.
                if (configFile.contains(link + ".Color"))
                    meta.setColor(Color.fromRGB(configFile.getInt(link + ".Color")));
                setItemMeta(meta);
            } else if (configFile.contains(link + ".Level")) {
                int level = configFile.getInt(link + ".Level");
                String baseEffect = configFile.getString(link + ".BaseEffect");
                if (!Strings.isNullOrEmpty(baseEffect)) {
                    String[] split = StringUtils.split(baseEffect, ',');
                    PotionType basePotion = Enums.getIfPresent(PotionType.class, split[0].trim().toUpperCase(Locale.ENGLISH)).or(PotionType.SLOWNESS);
                    boolean isUpgraded = split.length != 1 && Boolean.parseBoolean(split[1].trim());
                    boolean isExtended = split.length > 2 && Boolean.parseBoolean(split[2].trim());
                    this.setItem(new Potion(basePotion, level, isExtended, isUpgraded).toItemStack(this.getItemStack().getAmount()));
                }
            }
        }
        // A value of 0 is ignored on every version. On 1.14 and later it becomes custom model
        // data. On 1.11 up to 1.13 it is written as durability and the item is made unbreakable.
        if (configFile.contains(link.equals("") ? "CustomModelData" : link + ".CustomModelData")) {
            int modelData = configFile.getInt(link.equals("") ? "CustomModelData" : link + ".CustomModelData");
            if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_14_R1)) {
                if(modelData != 0) {
                    final ItemMeta meta = this.getItemMeta();
                    meta.setCustomModelData(modelData);
                    this.setItemMeta(meta);
                }
            } else if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_11_R1)) {
                if(modelData != 0) {
                    this.getItemStack().setDurability((short) modelData);
                    final ItemMeta meta = this.getItemMeta();
                    meta.setUnbreakable(true);
                    this.setItemMeta(meta);
                }
            }
        }

        // A texture is applied only to player heads. SkullCreator builds the textured item, which
        // then replaces the current one.
        if (configFile.contains(link.equals("") ? "Base64Texture" : link + ".Base64Texture") && XMaterial.matchXMaterial(getItem()) == XMaterial.PLAYER_HEAD) {
            setBase64texture(configFile.getString(link.equals("") ? "Base64Texture" : link + ".Base64Texture"));
            if (this.getItemMeta() instanceof SkullMeta && getBase64texture() != null && !getBase64texture().equals("")) {
                setItem(SkullCreator.itemWithBase64(getItem(), getBase64texture()));
            }
        }

        // Potion effects and colour are reapplied last, so they land on the final item, which
        // earlier steps may have replaced.
        reapplyPotionEffects();
        reapplyColor();

        // The give item and the save item are clones taken before any tag is written. The give
        // item is then replaced by a copy with AMC.Reward removed.
        super.setGiveConfiguratedItemReward(getItem().clone());
        super.setItemToSave(getItem().clone());
        if(getItem().getType() != Material.AIR) {
            NBTItem nbtItem = new NBTItem(getItem().clone());
            nbtItem.removeKey("AMC.Reward"); // the item given out carries no reward tag
            super.setGiveConfiguratedItemReward(nbtItem.getItem());
            // This becomes true only for the KeyCrate link when KeyCrate.NBTEnabled is explicitly
            // false. In that case no AMC tag is written.
            boolean shouldNotSetNBT = false;
            if (!link.isEmpty()) {
                // Skips the NBT tag when KeyCrate.NBTEnabled is set to false.
                if (link.equalsIgnoreCase("KeyCrate") && configFile.contains("KeyCrate.NBTEnabled") && !configFile.getBoolean("KeyCrate.NBTEnabled")) {
                    shouldNotSetNBT = true;
                }
            }
            // Up to MC1_20_R3, the tag is written through an NBTItem wrapper, and the item is
            // replaced with the wrapper's stack. Newer servers use NBT.get and NBT.modify on the
            // item.
            if (MinecraftVersion.isOlderOrEqualThanVersion(MinecraftVersion.MC1_20_R3)) {
                NBTItem item = new NBTItem(getItem());
                if (!shouldNotSetNBT) {
                    // An existing tag is never overwritten. Reward items get AMC.Reward with
                    // "Prizes." and "BestPrizes." removed from the link; for example, "Prizes.5"
                    // gives "5". Other items get an empty AMC.MonthlyCrate tag.
                    if (reward) {
                        // Sets item NBT on item to link
                        if (!item.hasKey("AMC.Reward"))
                            item.setString("AMC.Reward", link.replace("Prizes.", "").replace("BestPrizes.", ""));
                    } else {
                        if (!item.hasKey("AMC.MonthlyCrate"))
                            item.setString("AMC.MonthlyCrate", "");
                    }
                }
                setItem(item.getItem());
            } else {
                if (!shouldNotSetNBT) {
                    // Stores item NBT
                    if (reward) {
                        if (!NBT.get(getItem(), nbt -> nbt.hasKey("AMC.Reward")))
                            NBT.modify(getItem(), nbt -> {
                                // Sets item NBT on item to link
                                nbt.setString("AMC.Reward", link.replace("Prizes.", "").replace("BestPrizes.", ""));
                            });
                    } else {
                        if (!NBT.get(getItem(), nbt -> nbt.hasKey("AMC.MonthlyCrate")))
                            NBT.modify(getItem(), nbt -> {
                                nbt.setString("AMC.MonthlyCrate", "");
                            });
                    }
                }
            }
        }

        return true;
    }

    /**
     * Turns "r, g, b" text into a colour after removing whitespace. Null or empty input gives
     * black, and fewer than three parts gives white. A part that is not a number becomes 0. For
     * example, " 255, 128 ,x" gives (255, 128, 0).
     */
    private Color parseColor(String str) {
        if (Strings.isNullOrEmpty(str)) return Color.BLACK;
        str = StringUtils.deleteWhitespace(str);
        String[] split = StringUtils.split(str, ',');
        if (split.length < 3) return Color.WHITE;

        return Color.fromRGB(NumberUtils.toInt(split[0], 0), NumberUtils.toInt(split[1], 0), NumberUtils.toInt(split[2], 0));
    }

    /**
     * Returns false without scanning when skipKeyCheck is true. Otherwise it stops at the first
     * slot that matches under the crate's name, lore, enchantment and NBT requirements.
     */
    public boolean hasKeyInInventory(Player p, Crate crate, boolean skipKeyCheck) {
        boolean gotKey = false;
        if(!skipKeyCheck) {
            ItemStack[] inv = p.getInventory().getContents();
            for (ItemStack item : inv) {
                if (keyMatchesToStack(item, crate.isKeyNeedsNameMatch(), crate.isKeyNeedsLoreMatch(), crate.isKeyNeedsEnchantsMatch(), crate.isKeyNeedsNBTMatch())) {
                    gotKey = true;
                    break;
                }
            }
        }
        return gotKey;
    }

    /**
     * Null or air stacks never match, and neither does an item without a display name, even when
     * needsName is false. The type must always equal the key's type. Each other check is applied
     * only when its flag is true.
     */
    public boolean keyMatchesToStack(ItemStack item, boolean needsName, boolean needsLore, boolean needsEnchants, boolean needsNBT) {
        if(item != null && item.getType() != Material.AIR) {
            ItemStack key = getItem();
            if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return false;
            boolean typeMatches = key.getType() == item.getType();
            boolean nameMatches = !needsName || keyNameMatches(item);
            boolean loreMatches = !needsLore || keyLoreMatches(item);
            boolean nbtMatches = !needsNBT || keyNBTMatch(item);
            boolean enchantsMatch = !needsEnchants || keyEnchantsMatch(item);

            return typeMatches && nameMatches && loreMatches && nbtMatches && enchantsMatch;
        } else {
            return false;
        }
    }

    /**
     * Both items must have meta or both must lack it. When the key has a display name, the names
     * must be exactly equal, case included. A key without a name accepts any item that passes the
     * meta check.
     */
    private boolean keyNameMatches(ItemStack item) {
        if ((getItem().hasItemMeta() && !item.hasItemMeta()) || (!getItem().hasItemMeta() && item.hasItemMeta())) {
            return false;
        } else if (getItem().hasItemMeta() && getItem().getItemMeta().hasDisplayName()) {
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                return getItem().getItemMeta().getDisplayName().equals(item.getItemMeta().getDisplayName());
            }
            return false;
        }
        return true;
    }

    /**
     * Each key lore line is compared, case-insensitively, with the item's line at the same index.
     * Extra item lines are ignored. A shorter item lore throws on lookup and returns false. For
     * example, key ["A","b"] matches item ["a","B","c"].
     */
    private boolean keyLoreMatches(ItemStack item) {
        if ((getItem().hasItemMeta() && !item.hasItemMeta()) || (!getItem().hasItemMeta() && item.hasItemMeta()))
            return false;
        else if (getItem().hasItemMeta() && getItem().getItemMeta() != null && getItem().getItemMeta().hasLore()) {
            if (item.hasItemMeta() && getItem().getItemMeta() != null && item.getItemMeta().hasLore()) {
                for (int i = 0; i < getItem().getItemMeta().getLore().size(); i++) {
                    try {
                        if (!(item.getItemMeta().getLore().get(i)).equalsIgnoreCase(getItem().getItemMeta().getLore().get(i))) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Both stacks must carry an AC.Crate string, and the two strings must be equal. A missing tag
     * on either side returns false. The version branch only changes which NBT API call reads the
     * tag.
     */
    private boolean keyNBTMatch(ItemStack item) {
        if (MinecraftVersion.isOlderOrEqualThanVersion(MinecraftVersion.MC1_20_R3)) {
            NBTItem itemNBT = new NBTItem(item);
            NBTItem keyNBT = new NBTItem(getItem());
            if(itemNBT.hasKey("AC.Crate") && keyNBT.hasKey("AC.Crate")) {
                return itemNBT.getString("AC.Crate").equals(keyNBT.getString("AC.Crate"));
            }
            return false;
        } else {
            if (NBT.get(item, nbt -> nbt.hasKey("AC.Crate")) && NBT.get(getItem(), nbt -> nbt.hasKey("AC.Crate")))
                return NBT.get(getItem(), nbt -> nbt.getString("AC.Crate")).equals(NBT.get(item, nbt -> nbt.getString("AC.Crate")));
            return false;
        }
    }

    /**
     * Every enchantment on the key must be on the item at the same level. Extra item enchantments
     * are ignored, and a key with no enchantments matches anything. For example, a key with
     * Sharpness 2 matches Sharpness 2 plus Unbreaking 1, but not Sharpness 3.
     */
    private boolean keyEnchantsMatch(ItemStack item) {
        if(getItem().hasItemMeta() && getItem().getItemMeta().hasEnchants()) {
            if(item.hasItemMeta() && item.getItemMeta().hasEnchants()) {
                boolean hasAllEnchants = true;
                for(Enchantment enchant : getItem().getEnchantments().keySet()) {
                    if (item.getEnchantments().containsKey(enchant)) {
                        if (getItem().getEnchantments().get(enchant).equals(item.getEnchantments().get(enchant))) {
                            continue;
                        }
                    }
                    hasAllEnchants = false;
                }
                return hasAllEnchants;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The name is upper-cased before lookup, so "generic_armor" resolves to GENERIC_ARMOR. A
     * missing class or an unknown constant returns null instead of throwing.
     */
    private Attribute getAttributeSafely(final String name) {
        try {
            return Enum.valueOf((Class<Attribute>) Class.forName("org.bukkit.attribute.Attribute"), name.toUpperCase(Locale.ENGLISH));
        } catch (final ClassNotFoundException | IllegalArgumentException | NoClassDefFoundError ex) {
            return null;
        }
    }

    /**
     * A missing or unknown operation falls back to ADD_NUMBER.
     */
    private AttributeModifier.Operation getOperation(String name) {
        if (name == null) return AttributeModifier.Operation.ADD_NUMBER;
        try {
            // The name is upper-cased first, so "add_scalar" resolves to ADD_SCALAR.
            return AttributeModifier.Operation.valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (final IllegalArgumentException ex) {
            return AttributeModifier.Operation.ADD_NUMBER;
        }
    }

    /**
     * Lookup ignores case, so "chest" resolves to CHEST. A null or unknown slot returns HAND.
     */
    private EquipmentSlot getEquipmentSlot(String slot) {
        if (slot == null) return EquipmentSlot.HAND;

        try {
            return EquipmentSlot.valueOf(slot.toUpperCase(Locale.ENGLISH));
        } catch (final IllegalArgumentException ex) {
            return EquipmentSlot.HAND;
        }
    }

}
