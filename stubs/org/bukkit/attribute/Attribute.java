// Stand-in for the server's Bukkit API: a few item attributes.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE, GENERIC_ATTACK_SPEED, GENERIC_MOVEMENT_SPEED
}
