package me.PM2.AdvancedCrates.rewards;

import com.cryptomorin.xseries.XMaterial;

import de.tr7zw.advancedcrates.nbtapi.NBT;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Holds one live ItemStack and the state a crate item is described by: enchantments, potion
 * effects, colour, glow, NBT tags and head texture, and the copies to give out and to save.
 * Changes to the stack's meta go through getItemMeta/setItemMeta, since the meta is a copy.
 */
public class ItemBuilder {

    private ItemStack itemStack;
    private List<CompressedEnchantment> enchantments;
    private List<CompressedPotionEffect> potionEffects;
    private RGBColor color;
    private boolean glow;
    private String nbtTags;
    private String base64texture;
    private ItemStack giveConfiguratedItemReward;
    private ItemStack itemToSave;

    public ItemBuilder(ItemStack itemStack) {
        setItemStack(itemStack);
    }

    public ItemBuilder(XMaterial mat) {
        this(mat.parseItem());
    }

    /**
     * Takes a new base item and reads the state from it: its enchantments, custom potion effects,
     * leather colour and head texture. Glow is off and there are no NBT tags.
     */
    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
        enchantments = new ArrayList<>();
        itemStack.getEnchantments().forEach((enchantment, level) -> enchantments.add(new CompressedEnchantment(enchantment, level)));
        potionEffects = new ArrayList<>();
        color = null;
        glow = false;
        nbtTags = null;
        base64texture = null;
        ItemMeta meta = getItemMeta();
        if (meta instanceof PotionMeta) {
            for (PotionEffect effect : ((PotionMeta) meta).getCustomEffects()) {
                potionEffects.add(new CompressedPotionEffect(effect));
            }
        }
        if (meta instanceof LeatherArmorMeta && ((LeatherArmorMeta) meta).getColor() != null) {
            Color leather = ((LeatherArmorMeta) meta).getColor();
            color = new RGBColor(leather.getRed(), leather.getGreen(), leather.getBlue());
        }
        if (meta instanceof SkullMeta && ((SkullMeta) meta).getOwnerProfile() != null) {
            URL skin = ((SkullMeta) meta).getOwnerProfile().getTextures().getSkin();
            if (skin != null) {
                String textures = "{\"textures\":{\"SKIN\":{\"url\":\"" + skin + "\"}}}";
                base64texture = Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Swaps the stack and keeps the state.
     */
    public void setItem(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItem() {
        return itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public ItemMeta getItemMeta() {
        return itemStack.getItemMeta();
    }

    public void setItemMeta(ItemMeta meta) {
        itemStack.setItemMeta(meta);
    }

    /**
     * Changes the meta and stores it back. An item without meta (air) is left as it is.
     */
    private void editMeta(Consumer<ItemMeta> edit) {
        ItemMeta meta = getItemMeta();
        if (meta != null) {
            edit.accept(meta);
            setItemMeta(meta);
        }
    }

    public Material getMaterial() {
        return itemStack.getType();
    }

    /**
     * The display name with § colour codes when colored, with & codes otherwise; null without one.
     */
    public String getName(boolean colored) {
        ItemMeta meta = getItemMeta();
        if (meta == null || !meta.hasDisplayName()) {
            return null;
        }
        String name = meta.getDisplayName();
        return colored ? name : name.replace('\u00A7', '&');
    }

    public boolean hasDisplayName() {
        ItemMeta meta = getItemMeta();
        return meta != null && meta.hasDisplayName();
    }

    public String getDisplayNameFromChatColor() {
        return getName(false);
    }

    /**
     * Translates & colour codes. Null removes the name.
     */
    public void setName(String name) {
        editMeta(meta -> meta.setDisplayName(name == null ? null : ChatColor.translateAlternateColorCodes('&', name)));
    }

    public List<String> getLores() {
        ItemMeta meta = getItemMeta();
        return meta != null && meta.hasLore() ? meta.getLore() : new ArrayList<>();
    }

    public void addLoreLine(String line) {
        List<String> lore = getLores();
        lore.add(ChatColor.translateAlternateColorCodes('&', line));
        editMeta(meta -> meta.setLore(lore));
    }

    public List<CompressedEnchantment> getEnchantments() {
        return enchantments;
    }

    /**
     * Any level is applied.
     */
    public void addEnchantment(CompressedEnchantment enchantment) {
        enchantments.add(enchantment);
        editMeta(meta -> meta.addEnchant(enchantment.getEnchantment(), enchantment.getLevel(), true));
    }

    public boolean isGlowing() {
        return glow;
    }

    /**
     * The glint is a hidden enchantment that stays out of the enchantment list; turning glow off
     * takes back what turning it on added.
     */
    public void setGlow(boolean glow) {
        if (this.glow == glow) {
            return;
        }
        this.glow = glow;
        editMeta(meta -> {
            if (glow) {
                meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            } else {
                meta.removeEnchant(Enchantment.LUCK_OF_THE_SEA);
                meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
        });
    }

    public Set<ItemFlag> getItemFlags() {
        ItemMeta meta = getItemMeta();
        return meta == null ? Set.of() : meta.getItemFlags();
    }

    public void addItemFlag(ItemFlag flag) {
        editMeta(meta -> meta.addItemFlags(flag));
    }

    public boolean isUnbreakable() {
        ItemMeta meta = getItemMeta();
        return meta != null && meta.isUnbreakable();
    }

    public void setUnbreakable(boolean unbreakable) {
        editMeta(meta -> meta.setUnbreakable(unbreakable));
    }

    public void setDamage(int damage) {
        editMeta(meta -> ((Damageable) meta).setDamage(damage));
    }

    public List<CompressedPotionEffect> getPotionEffects() {
        return potionEffects;
    }

    public void addPotionEffect(CompressedPotionEffect potionEffect) {
        potionEffects.add(potionEffect);
        reapplyPotionEffects();
    }

    /**
     * Puts the potion effects on a potion's meta as custom effects, replacing those of the same type.
     */
    public void reapplyPotionEffects() {
        editMeta(meta -> {
            if (meta instanceof PotionMeta) {
                for (CompressedPotionEffect potionEffect : potionEffects) {
                    ((PotionMeta) meta).addCustomEffect(potionEffect.getPotionEffect(), true);
                }
            }
        });
    }

    /**
     * Leather armour takes a colour.
     */
    public boolean isColorable() {
        return getItemMeta() instanceof LeatherArmorMeta;
    }

    public RGBColor getColor() {
        return color;
    }

    public void setColor(RGBColor color) {
        this.color = color;
        reapplyColor();
    }

    public void reapplyColor() {
        editMeta(meta -> {
            if (meta instanceof LeatherArmorMeta && color != null) {
                ((LeatherArmorMeta) meta).setColor(Color.fromRGB(color.getR(), color.getG(), color.getB()));
            }
        });
    }

    public String getNBTTags() {
        return nbtTags;
    }

    public void setNBTTags(String nbtTags) {
        this.nbtTags = nbtTags;
    }

    /**
     * Merges the tags parsed from the NBT tag string into the item.
     */
    public void reapplyNBTTags() {
        if (nbtTags != null && !nbtTags.isEmpty()) {
            NBT.modify(itemStack, nbt -> nbt.mergeCompound(NBT.parseNBT(nbtTags)));
        }
    }

    public String getBase64texture() {
        return base64texture;
    }

    public void setBase64texture(String base64texture) {
        this.base64texture = base64texture;
    }

    public ItemStack getGiveConfiguratedItemReward() {
        return giveConfiguratedItemReward;
    }

    public void setGiveConfiguratedItemReward(ItemStack giveConfiguratedItemReward) {
        this.giveConfiguratedItemReward = giveConfiguratedItemReward;
    }

    public ItemStack getItemToSave() {
        return itemToSave;
    }

    public void setItemToSave(ItemStack itemToSave) {
        this.itemToSave = itemToSave;
    }
}
