/*
 * Loads crate definitions when the plugin is enabled. Each .yml file in the data folder's crates
 * directory becomes a Crate stored under its file name minus the extension, and getCrate looks one
 * up by that name. Crates are read only in onEnable, so getCrate returns null before then or for
 * an unknown name.
 */
package me.PM2.AdvancedCrates;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;

import org.bukkit.plugin.java.JavaPlugin;

public class AdvancedCrates extends JavaPlugin {

    private final Map<String, Crate> crates = new LinkedHashMap<>();

    /**
     * Reads every crates/*.yml of the data folder into a crate named after its file.
     */
    @Override
    public void onEnable() {
        File folder = new File(getDataFolder(), "crates");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the folder cannot be listed, for example if mkdirs failed;
        // then nothing loads and the logged count is 0.
        if (files != null) {
            for (File file : files) {
                // The listing filter guarantees the suffix is there, so cutting its length turns
                // vote.yml into vote.
                String name = file.getName().substring(0, file.getName().length() - ".yml".length());
                Crate crate = new Crate(name, new SimpleConfig(file));
                crates.put(name, crate);
                getLogger().info("Loaded crate " + name + ": key " + crate.getKey().getMaterial() + ", prizes "
                        + crate.getPrizes().stream().map(prize -> prize.getMaterial() + " x" + prize.getItem().getAmount()).collect(Collectors.toList()));
            }
        }
        getLogger().info("Loaded " + crates.size() + " crates");
    }

    public Crate getCrate(String name) {
        return crates.get(name);
    }
}
