/*
 * Tells whether the running server's minor version is at least the one held by an enum constant,
 * parsing Bukkit.getBukkitVersion afresh on every call.
 */
package me.PM2.AdvancedCrates.utils;

import org.bukkit.Bukkit;

public class VersionUtils {

    public enum Version {
        v1_13(13);

        private final int minor;

        Version(int minor) {
            this.minor = minor;
        }

        /**
         * Compares the minor version of the server, 20 for "1.20.6-R0.1-SNAPSHOT".
         */
        public boolean isServerVersionOrLater() {
            return Integer.parseInt(Bukkit.getBukkitVersion().split("[.-]")[1]) >= minor;
        }
    }
}
