// Stand-in for the server's Bukkit API: the server's version, logger and profile factory.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.profile.PlayerProfile;

public final class Bukkit {

    private Bukkit() {
    }

    /** The Minecraft version the stand-in plays, from the system property bukkit.version. */
    private static String minecraftVersion() {
        return System.getProperty("bukkit.version", "1.20.6");
    }

    public static String getVersion() {
        return "git-Stub (MC: " + minecraftVersion() + ")";
    }

    public static String getBukkitVersion() {
        return minecraftVersion() + "-R0.1-SNAPSHOT";
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public static PlayerProfile createPlayerProfile(UUID uniqueId) {
        return new PlayerProfile(uniqueId);
    }
}
