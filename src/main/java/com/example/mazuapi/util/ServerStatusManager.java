/*
 * Keeps per-server status strings in memory for the status_ placeholder. COMMAND servers get
 * values only through setCommandStatus. MOTD servers, which are also the default when no method is
 * set, are refreshed by pinging their address in an asynchronous scheduler task once the reset
 * interval has passed since the last finished fetch. Three concurrent maps keyed by server name
 * hold the cached text, the finish time of the last fetch and an in-progress flag, because the
 * async task writes them while lookups read them; clearCache empties all three.
 */
package com.example.mazuapi.util;

import com.example.mazuapi.MazuAPI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

public class ServerStatusManager {

    private final MazuAPI plugin;
    /**
     * Holds raw text with '&' codes; translation happens in the placeholder expansion.
     */
    private final Map<String, String> cachedStatuses = new ConcurrentHashMap<>();
    /**
     * Records when a fetch finished, not when it started, and a missing entry reads as 0, so the
     * first lookup for a server always starts a fetch.
     */
    private final Map<String, Long> lastFetchTimes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> isFetching = new ConcurrentHashMap<>();

    public ServerStatusManager(MazuAPI plugin) {
        this.plugin = plugin;
    }

    public String getStatus(String serverName) {
        ConfigurationSection serversSection = plugin.getConfig().getConfigurationSection("statuser.servers");
        // Servers missing from the config get the fallback without any cache being touched.
        if (serversSection == null || !serversSection.contains(serverName)) {
            return getFallback();
        }

        String method = plugin.getConfig().getString("statuser.servers." + serverName + ".method", "MOTD");
        if (method.equalsIgnoreCase("COMMAND")) {
            return cachedStatuses.getOrDefault(serverName, getFallback());
        }
        
        else if (method.equalsIgnoreCase("MOTD")) {
            // reset-interval is in seconds, so the default of 60 becomes 60000 ms.
            long resetInterval = plugin.getConfig().getLong("statuser.servers." + serverName + ".reset-interval", 60) * 1000L;
            long lastFetch = lastFetchTimes.getOrDefault(serverName, 0L);

            // The lookup only starts a refetch and does not wait for it, so a fresh status shows
            // up on a later request.
            if (System.currentTimeMillis() - lastFetch > resetInterval) {
                fetchStatusAsync(serverName);
            }

            // Loading text appears only until a server's first fetch caches a value; later
            // refreshes keep the old value visible.
            if (isFetching.getOrDefault(serverName, false) && !cachedStatuses.containsKey(serverName)) {
                return plugin.getConfig().getString("statuser.loading", "&eLoading...");
            }

            return cachedStatuses.getOrDefault(serverName, getFallback());
        }

        // Any other method value yields the fallback.
        return getFallback();
    }

    /**
     * Stores the value without checking the method; SetStatusCommand does that check before
     * calling.
     */
    public void setCommandStatus(String serverName, String status) {
        cachedStatuses.put(serverName, status);
    }

    public void clearCache() {
        cachedStatuses.clear();
        lastFetchTimes.clear();
        isFetching.clear();
    }

    private void fetchStatusAsync(String serverName) {
        // While a fetch for this server is running, later lookups do not schedule another one.
        if (isFetching.getOrDefault(serverName, false)) {
            return;
        }

        isFetching.put(serverName, true);
        // The address is read before scheduling, and the task passes it to the ping as it is.
        String address = plugin.getConfig().getString("statuser.servers." + serverName + ".address");

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                String motd = ServerPinger.ping(address);
                if (motd != null) {
                    cachedStatuses.put(serverName, motd);
                } else {
                    // A null result and any exception both cache the fallback, so an unreachable
                    // server shows the fallback until the next refresh.
                    cachedStatuses.put(serverName, getFallback());
                }
            } catch (Exception e) {
                 cachedStatuses.put(serverName, getFallback());
            } finally {
                // Done in finally so the flag is cleared and the time recorded even after a
                // failure; the next attempt then waits a full interval instead of retrying on
                // every request.
                lastFetchTimes.put(serverName, System.currentTimeMillis());
                isFetching.put(serverName, false);
            }
        });
    }

    private String getFallback() {
        return plugin.getConfig().getString("statuser.global-fallback", "&cOffline");
    }
}
