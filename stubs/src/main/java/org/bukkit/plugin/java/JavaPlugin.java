// Stand-in for the Paper API's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.nio.file.Files;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Bukkit;

public abstract class JavaPlugin {

    private final File file = new File(Bukkit.server.dataFolder, "config.yml");
    private YamlConfiguration config;

    public abstract void onEnable();

    public Bukkit getServer() {
        return Bukkit.server;
    }

    public Bukkit.Command getCommand(String name) {
        return executor -> Bukkit.server.executors.put(name, executor);
    }

    public void saveDefaultConfig() {
        try {
            file.getParentFile().mkdirs();
            if (!file.exists()) Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Paper, no bundled config.yml is attached as defaults, so keys missing from the file
     * stay unset.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(file);
    }
}
