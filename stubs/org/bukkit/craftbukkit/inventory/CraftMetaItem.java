// Stand-in for the server's item meta: one class holds every kind's fields, and the nested kinds expose theirs.
// Like a server's meta it also holds the item's custom NBT tags, as SNBT, for the NBT-API stand-in.
package org.bukkit.craftbukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;
import org.bukkit.profile.PlayerProfile;

public class CraftMetaItem implements Damageable {

    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private Multimap<Attribute, AttributeModifier> attributeModifiers = LinkedHashMultimap.create();
    private boolean unbreakable;
    private boolean hideTooltip;
    private Integer customModelData;
    private int damage;
    private String customData;
    private Color color;
    private PotionData basePotionData = new PotionData(PotionType.WATER, false, false);
    private List<PotionEffect> customEffects = new ArrayList<>();
    private int power;
    private List<FireworkEffect> effects = new ArrayList<>();
    private PlayerProfile ownerProfile;

    /** A new meta of the kind the material takes; null for AIR. */
    public static CraftMetaItem create(Material material) {
        switch (material) {
            case AIR: return null;
            case PLAYER_HEAD: return new Skull();
            case POTION: case SPLASH_POTION: return new Potion();
            case FIREWORK_ROCKET: return new Firework();
            case LEATHER_CHESTPLATE: return new LeatherArmor();
            default: return new CraftMetaItem();
        }
    }

    /** The item's custom NBT tags as SNBT, or null when it has none. */
    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public boolean hasLore() {
        return lore != null;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    /**
     * The level restriction flag is ignored, so any level is stored, and the result is true only
     * for a new enchantment. The server refuses out-of-range levels without the flag and also
     * returns true when an existing level changes.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    public Set<ItemFlag> getItemFlags() {
        return itemFlags.clone();
    }

    public void addItemFlags(ItemFlag... flags) {
        itemFlags.addAll(List.of(flags));
    }

    public void removeItemFlags(ItemFlag... flags) {
        itemFlags.removeAll(List.of(flags));
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        // Without custom model data, unboxing here throws a NullPointerException. The server
        // checks first and throws an IllegalStateException.
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    public boolean hasAttributeModifiers() {
        return !attributeModifiers.isEmpty();
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return attributeModifiers.isEmpty() ? null : LinkedHashMultimap.create(attributeModifiers);
    }

    /**
     * A second modifier with the same UUID is added here, while the server rejects it with an
     * IllegalArgumentException.
     */
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributeModifiers.put(attribute, modifier);
    }

    public boolean removeAttributeModifier(Attribute attribute) {
        return !attributeModifiers.removeAll(attribute).isEmpty();
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public PotionData getBasePotionData() {
        return basePotionData;
    }

    public void setBasePotionData(PotionData data) {
        basePotionData = data;
    }

    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects);
    }

    /** An effect of a type the potion has already replaces it only with overwrite. */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < customEffects.size(); i++) {
            if (customEffects.get(i).getType() == effect.getType()) {
                if (overwrite) {
                    customEffects.set(i, effect);
                }
                return overwrite;
            }
        }
        return customEffects.add(effect);
    }

    public boolean hasColor() {
        return color != null;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getPower() {
        return power;
    }

    /**
     * No range check is done here, unlike the server, which rejects power below 0 or above 255.
     */
    public void setPower(int power) {
        this.power = power;
    }

    public List<FireworkEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    public void clearEffects() {
        effects.clear();
    }

    public PlayerProfile getOwnerProfile() {
        return ownerProfile;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        ownerProfile = profile;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = getLore();
            copy.enchants = getEnchants();
            copy.itemFlags = itemFlags.clone();
            copy.attributeModifiers = LinkedHashMultimap.create(attributeModifiers);
            copy.customEffects = getCustomEffects();
            copy.effects = getEffects();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static class Skull extends CraftMetaItem implements SkullMeta {
    }

    static class Potion extends CraftMetaItem implements PotionMeta {
    }

    static class Firework extends CraftMetaItem implements FireworkMeta {
    }

    static class LeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
    }
}
