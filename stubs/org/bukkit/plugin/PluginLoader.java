// Stand-in for the Bukkit API (not served by any registry here): only what DynWarn calls.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginLoader {
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }
}
