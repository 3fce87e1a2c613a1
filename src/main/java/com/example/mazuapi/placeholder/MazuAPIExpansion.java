/*
 * PlaceholderAPI expansion that answers %mazuapi_...% requests. onRequest checks the params
 * against fixed prefixes in order (small caps, nested small caps, countdown, server status), then
 * against three whole-string conditional patterns. The first match wins, and null is returned when
 * nothing matches. The nested and conditional forms resolve other placeholders for the same player
 * by wrapping a name in '%' and calling PlaceholderAPI.setPlaceholders. Countdown and status
 * output read the config on every request, so a reload takes effect at once.
 */
package com.example.mazuapi.placeholder;

import com.example.mazuapi.MazuAPI;
import com.example.mazuapi.util.ServerStatusManager;
import com.example.mazuapi.util.TextUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MazuAPIExpansion extends PlaceholderExpansion {
    private final MazuAPI plugin;
    /**
     * Countdown targets must use this exact layout: four-digit year, month and day joined by '-',
     * a space, then hour and minute joined by ':'. They are compared against the server's local
     * clock.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * Groups are the placeholder to test, the text used when it is empty, and the text used
     * otherwise; each brace group is [^}]*, so no branch may contain '}', for example
     * if_empty_{some_name}?{none}:{%some_name%}.
     */
    private final Pattern ifEmptyPattern = Pattern.compile("if_empty_\\{([^}]*)}\\?\\{([^}]*)}:\\{([^}]*)}");
    /**
     * The compare value is everything between '=' and the first '?', so it cannot contain '?', and
     * it is matched exactly and case-sensitively.
     */
    private final Pattern ifEqualsPattern = Pattern.compile("if_equals_\\{([^}]*)}=([^?]+)\\?\\{([^}]*)}:\\{([^}]*)}");
    /**
     * Same layout as the equals form but with a '=>' separator, and the test is a substring match.
     */
    private final Pattern ifContainsPattern = Pattern.compile("if_contains_\\{([^}]*)}=>([^?]+)\\?\\{([^}]*)}:\\{([^}]*)}");
    private final ServerStatusManager statusManager;

    public MazuAPIExpansion(MazuAPI plugin, ServerStatusManager statusManager) {
        this.plugin = plugin;
        this.statusManager = statusManager;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "mazuapi";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Robin";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        if (params.startsWith("tosmallcaps_")) {
            // The rest of the params is converted literally, so %mazuapi_tosmallcaps_hello%
            // converts "hello" with no placeholder resolution.
            String text = params.substring("tosmallcaps_".length());
            return TextUtils.toSmallCaps(text);
        }

        if (params.startsWith("convertsmallcaps_")) {
            String nestedPlaceholderStr = params.substring("convertsmallcaps_".length());
            
            // Check if it's wrapped in {}
            if (nestedPlaceholderStr.startsWith("{") && nestedPlaceholderStr.endsWith("}")) {
                // The surrounding braces are stripped, and the inner name is resolved the same way
                // as the unbraced form.
                String inner = nestedPlaceholderStr.substring(1, nestedPlaceholderStr.length() - 1);
                // An unknown placeholder comes back from PlaceholderAPI unchanged, so the
                // converted result then still contains the '%' signs.
                String parsed = PlaceholderAPI.setPlaceholders(player, "%" + inner + "%");
                return TextUtils.toSmallCaps(parsed);
            } else {
                // Try parsing the raw string as if it were a placeholder (e.g. %some_placeholder%)
                String parsed = PlaceholderAPI.setPlaceholders(player, "%" + nestedPlaceholderStr + "%");
                return TextUtils.toSmallCaps(parsed);
            }
        }

        if (params.startsWith("countdown_")) {
            String timestamp = params.substring("countdown_".length());
            return getCountdown(timestamp);
        }

        if (params.startsWith("status_")) {
            String serverName = params.substring("status_".length());
            // getStatus may return loading or fallback text; the '&' codes are translated only
            // here, so cached statuses keep their raw codes.
            String status = statusManager.getStatus(serverName);
            return ChatColor.translateAlternateColorCodes('&', status);
        }

        // matches() needs the whole params to fit a pattern, so any trailing text makes all three
        // conditional forms fall through to null.
        Matcher emptyMatcher = ifEmptyPattern.matcher(params);
        if (emptyMatcher.matches()) {
            String placeholderToTest = emptyMatcher.group(1);
            String textYes = emptyMatcher.group(2);
            String textNo = emptyMatcher.group(3);

            String parsedToTest = PlaceholderAPI.setPlaceholders(player, "%" + placeholderToTest + "%");
            // The test counts as empty when resolution gives null, an empty string, or the
            // unchanged "%name%" that PlaceholderAPI returns for an unknown placeholder.
            if (parsedToTest == null || parsedToTest.isEmpty() || parsedToTest.equals("%" + placeholderToTest + "%")) {
                // The chosen branch text is itself resolved, so it may contain its own %...%
                // placeholders.
                return PlaceholderAPI.setPlaceholders(player, textYes);
            } else {
                return PlaceholderAPI.setPlaceholders(player, textNo);
            }
        }

        Matcher equalsMatcher = ifEqualsPattern.matcher(params);
        if (equalsMatcher.matches()) {
            String placeholderToTest = equalsMatcher.group(1);
            String valueToCompare = equalsMatcher.group(2);
            String textYes = equalsMatcher.group(3);
            String textNo = equalsMatcher.group(4);

            String parsedToTest = PlaceholderAPI.setPlaceholders(player, "%" + placeholderToTest + "%");
            if (parsedToTest != null && parsedToTest.equals(valueToCompare)) {
                return PlaceholderAPI.setPlaceholders(player, textYes);
            } else {
                return PlaceholderAPI.setPlaceholders(player, textNo);
            }
        }

        Matcher containsMatcher = ifContainsPattern.matcher(params);
        if (containsMatcher.matches()) {
            String placeholderToTest = containsMatcher.group(1);
            String valueToCompare = containsMatcher.group(2);
            String textYes = containsMatcher.group(3);
            String textNo = containsMatcher.group(4);

            String parsedToTest = PlaceholderAPI.setPlaceholders(player, "%" + placeholderToTest + "%");
            if (parsedToTest != null && parsedToTest.contains(valueToCompare)) {
                return PlaceholderAPI.setPlaceholders(player, textYes);
            } else {
                return PlaceholderAPI.setPlaceholders(player, textNo);
            }
        }

        // Null tells PlaceholderAPI that this expansion does not handle these params.
        return null;
    }

    private String getCountdown(String targetDateString) {
        try {
            LocalDateTime targetDate = LocalDateTime.parse(targetDateString, dateFormat);
            LocalDateTime now = LocalDateTime.now();

            // A target equal to or earlier than the current time returns the configured expired
            // text, "Expired" by default.
            if (targetDate.isBefore(now) || targetDate.isEqual(now)) {
                return plugin.getConfig().getString("countdown.expired", "Expired");
            }

            // Each unit is counted in whole units, then now is moved forward by that amount so the
            // next unit counts only the remainder. For a target 1 day, 2 h, 3 min and 4 s ahead,
            // the result is 1, 2, 3 and 4, which formats as "1d 2h 3m 4s".
            long days = ChronoUnit.DAYS.between(now, targetDate);
            now = now.plusDays(days);
            long hours = ChronoUnit.HOURS.between(now, targetDate);
            now = now.plusHours(hours);
            long minutes = ChronoUnit.MINUTES.between(now, targetDate);
            now = now.plusMinutes(minutes);
            long seconds = ChronoUnit.SECONDS.between(now, targetDate);

            String daysStr = plugin.getConfig().getString("countdown.days", "d");
            String hoursStr = plugin.getConfig().getString("countdown.hours", "h");
            String minutesStr = plugin.getConfig().getString("countdown.minutes", "m");
            String secondsStr = plugin.getConfig().getString("countdown.seconds", "s");
            String separator = plugin.getConfig().getString("countdown.separator", " ");

            StringBuilder sb = new StringBuilder();
            // Leading zero units are left out, but once a larger unit appears every smaller one is
            // shown, so one day and 5 s gives "1d 0h 0m 5s" and 45 s alone gives "45s".
            if (days > 0) sb.append(days).append(daysStr).append(separator);
            if (hours > 0 || days > 0) sb.append(hours).append(hoursStr).append(separator);
            if (minutes > 0 || hours > 0 || days > 0) sb.append(minutes).append(minutesStr).append(separator);
            sb.append(seconds).append(secondsStr);

            return sb.toString().trim();

        } catch (DateTimeParseException e) {
            // Any text that does not fit the pattern, such as a date without a time, yields this
            // fixed string.
            return "Invalid Date";
        }
    }
}
