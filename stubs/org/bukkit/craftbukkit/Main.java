// Stand-in for the server: loads the plug-in named by plugin.yml on the class path, enables it, then disables it.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Main {

    private Main() {
    }

    /** Runs the plug-in on the data folder given as the argument, plugins/<name> without one. */
    public static void main(String[] args) throws Exception {
        JavaPlugin plugin = load(args.length > 0 ? new File(args[0]) : null);
        plugin.onEnable();
        plugin.onDisable();
    }

    /** Creates the main class that plugin.yml names, on dataFolder or plugins/<name> when it is null. */
    public static JavaPlugin load(File dataFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, dataFolder != null ? dataFolder : new File("plugins", name));
        return plugin;
    }
}
