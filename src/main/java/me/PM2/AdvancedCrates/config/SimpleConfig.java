package me.PM2.AdvancedCrates.config;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One YAML file, read when it exists. Changes reach the file on saveConfig.
 */
public class SimpleConfig extends YamlConfiguration {

    private final File file;

    public SimpleConfig(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                load(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveConfig() {
        try {
            save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
