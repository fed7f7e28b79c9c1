// Stand-in for the server's Bukkit API: empty; XSeries' XPotion names the type.
package org.bukkit.entity;

public interface LivingEntity {
}
