/*
 * Handles /setstatus, which sets a server's status text by hand. After a permission check it
 * requires the server to exist under statuser.servers and to use the COMMAND method, then joins
 * the remaining arguments into one status string. That string goes into the shared
 * ServerStatusManager cache, where the status_ placeholder reads it.
 */
package com.example.mazuapi;

import com.example.mazuapi.util.ServerStatusManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class SetStatusCommand implements CommandExecutor {

    private final MazuAPI plugin;
    private final ServerStatusManager statusManager;

    public SetStatusCommand(MazuAPI plugin, ServerStatusManager statusManager) {
        this.plugin = plugin;
        this.statusManager = statusManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("mazuapi.admin")) {
            String noPermMsg = plugin.getConfig().getString("messages.no_permission", "&c[mazuAPI] You do not have permission to execute this command.");
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermMsg));
            return true;
        }

        // At least a server name and one word of status text are required.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /setstatus <servername> <text>");
            return true;
        }

        String serverName = args[0];
        // The server name is used as a config key exactly as typed, so the match is
        // case-sensitive.
        if (!plugin.getConfig().contains("statuser.servers." + serverName)) {
            sender.sendMessage(ChatColor.RED + "Server '" + serverName + "' is not defined in config.yml.");
            return true;
        }

        // A missing method becomes "" and fails the COMMAND check, whereas ServerStatusManager
        // treats a missing method as MOTD, so such a server cannot be set here.
        String method = plugin.getConfig().getString("statuser.servers." + serverName + ".method", "");
        if (!method.equalsIgnoreCase("COMMAND")) {
            sender.sendMessage(ChatColor.RED + "Server '" + serverName + "' does not use the COMMAND method.");
            return true;
        }

        // Example: /setstatus lobby &aOpen now gives args ["lobby", "&aOpen", "now"], which joins
        // to "&aOpen now " and trims to "&aOpen now"; the '&' codes stay raw until the placeholder
        // translates them.
        StringBuilder statusBuilder = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            statusBuilder.append(args[i]).append(" ");
        }
        String status = statusBuilder.toString().trim();

        // The value lives only in memory, so a reload or restart removes it.
        statusManager.setCommandStatus(serverName, status);
        sender.sendMessage(ChatColor.GREEN + "Status for server '" + serverName + "' has been updated to: " + status);

        return true;
    }
}
