/*
 * Plugin entry point that writes the default config, builds one shared ServerStatusManager and,
 * only when PlaceholderAPI is loaded, registers the placeholder expansion and binds both commands
 * to executors that share that manager. Without PlaceholderAPI the plugin disables itself, so
 * neither command gets an executor. The /mazuapi reload command rereads the config and empties the
 * manager's caches so later lookups use the new settings.
 */
package com.example.mazuapi;

import com.example.mazuapi.placeholder.MazuAPIExpansion;
import com.example.mazuapi.util.ServerStatusManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class MazuAPI extends JavaPlugin implements CommandExecutor {
    private ServerStatusManager statusManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet; missing keys are still covered
        // by the defaults passed to each getString call.
        saveDefaultConfig();
        
        // Created before the expansion and the /setstatus executor so both hold the same instance
        // and see the same cached statuses.
        this.statusManager = new ServerStatusManager(this);

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new MazuAPIExpansion(this, statusManager).register();
            getLogger().info("Successfully hooked into PlaceholderAPI.");
            
            // getCommand returns null for a command not declared in the plugin descriptor, so each
            // binding is guarded to avoid a NullPointerException.
            if (getCommand("mazuapi") != null) {
                getCommand("mazuapi").setExecutor(this);
            }
            if (getCommand("setstatus") != null) {
                getCommand("setstatus").setExecutor(new SetStatusCommand(this, statusManager));
            }
            
            getLogger().info("mazuAPI has been enabled!");
        } else {
            getLogger().warning("Could not find PlaceholderAPI! This plugin requires PlaceholderAPI to function properly.");
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("mazuAPI has been disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("mazuapi")) {
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                if (sender.hasPermission("mazuapi.admin")) {
                    reloadConfig();
                    // Clearing makes every MOTD server refetch on its next lookup and also drops
                    // all statuses set through /setstatus.
                    if (statusManager != null) {
                        statusManager.clearCache();
                    }
                    String reloadMsg = getConfig().getString("messages.reload", "&a[mazuAPI] Configuration reloaded successfully!");
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', reloadMsg));
                } else {
                    String noPermMsg = getConfig().getString("messages.no_permission", "&c[mazuAPI] You do not have permission to execute this command.");
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermMsg));
                }
                return true;
            }
            // Any other argument shape, including no arguments, gets this usage line; returning
            // true stops Bukkit from also printing the descriptor's usage text.
            sender.sendMessage(ChatColor.RED + "Usage: /mazuapi reload");
            return true;
        }
        // Returning false for an unexpected command name lets Bukkit show that command's
        // configured usage.
        return false;
    }
}
