// Stand-in for NBT-API (relocated to de.tr7zw.advancedcrates.nbtapi): server versions, each from its first release on.
package de.tr7zw.advancedcrates.nbtapi.utils;

import org.bukkit.Bukkit;

public enum MinecraftVersion {
    MC1_9_R1(900), MC1_11_R1(1100), MC1_13_R1(1300), MC1_14_R1(1400), MC1_20_R3(2003), MC1_20_R4(2005);

    private final int since;

    MinecraftVersion(int since) {
        this.since = since;
    }

    /** The server's version as minor * 100 + patch, from Bukkit.getBukkitVersion(), e.g. 2006 for 1.20.6. */
    private static int current() {
        String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        return Integer.parseInt(parts[1]) * 100 + (parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    public static boolean isAtLeastVersion(MinecraftVersion version) {
        return current() >= version.since;
    }

    public static boolean isOlderOrEqualThanVersion(MinecraftVersion version) {
        return version.ordinal() == values().length - 1 || current() < values()[version.ordinal() + 1].since;
    }
}
