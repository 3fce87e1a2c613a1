// Stand-in for PlaceholderAPI: replaces each %identifier_params% by what the expansion registered under that identifier returns.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return PLACEHOLDER.matcher(text).replaceAll(placeholder -> {
            PlaceholderExpansion expansion = EXPANSIONS.get(placeholder.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, placeholder.group(2));
            return Matcher.quoteReplacement(value == null ? placeholder.group() : value);
        });
    }
}
