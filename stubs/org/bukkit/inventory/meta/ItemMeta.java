// Stand-in for the server's Bukkit API: the meta of an item.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Multimap;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Holds only some of Bukkit's ItemMeta methods, and unlike Bukkit's it is neither
 * ConfigurationSerializable nor a PersistentDataHolder.
 */
public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasEnchants();

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    Set<ItemFlag> getItemFlags();

    void addItemFlags(ItemFlag... flags);

    void removeItemFlags(ItemFlag... flags);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    void setHideTooltip(boolean hideTooltip);

    boolean hasAttributeModifiers();

    /** Null when the item has no modifiers. */
    Multimap<Attribute, AttributeModifier> getAttributeModifiers();

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    boolean removeAttributeModifier(Attribute attribute);

    ItemMeta clone();
}
