package com.qualalor.utils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plugin's data folder, e.g. a language file.
 */
public class ConfigAccessor {

    private final File file;
    private FileConfiguration config = null;

    public ConfigAccessor(JavaPlugin plugin, String fileName) {
        this.file = new File(plugin.getDataFolder(), fileName);
    }

    /**
     * Loaded once and kept; empty while the file does not exist.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(file);
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(file);
        } catch (IOException ex) {
            Logger.getLogger(ConfigAccessor.class.getName()).log(Level.SEVERE, "could not save " + file, ex);
        }
    }
}
