// Stand-in for Bukkit's PluginManager: the enabled plug-ins, by name.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(String name, JavaPlugin plugin) {
        plugins.put(name, plugin);
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        // Disabling removes the plug-in here, so getPlugin then gives null; Bukkit's keeps it.
        if (plugins.values().remove(plugin)) {
            plugin.onDisable();
        }
    }
}
