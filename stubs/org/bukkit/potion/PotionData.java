// Stand-in for the server's Bukkit API: the base of a potion.
package org.bukkit.potion;

public final class PotionData {

    private final PotionType type;

    public PotionData(PotionType type) {
        this.type = type;
    }
}
