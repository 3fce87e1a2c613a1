// Stand-in for Bukkit's OfflinePlayer: the plug-in only hands it on.
package org.bukkit;

public interface OfflinePlayer {
}
