// Stand-in for the server's Bukkit API: the meta of a potion.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

public interface PotionMeta extends ItemMeta {

    PotionData getBasePotionData();

    void setBasePotionData(PotionData data);

    List<PotionEffect> getCustomEffects();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    boolean hasColor();

    Color getColor();

    void setColor(Color color);
}
