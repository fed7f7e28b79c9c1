// Stand-in for the server's Bukkit API: the meta of an item that takes damage.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);
}
