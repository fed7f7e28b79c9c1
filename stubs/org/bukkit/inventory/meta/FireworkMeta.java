// Stand-in for the server's Bukkit API: the meta of a firework rocket.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {

    int getPower();

    void setPower(int power);

    List<FireworkEffect> getEffects();

    void addEffect(FireworkEffect effect);

    void clearEffects();
}
