// Stand-in for Bukkit's ChatColor: the colours the plug-in names, and the translation of '&' codes.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Bukkit also lower-cases the code letter. Here "&A" becomes "§A".
        return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orxA-FK-ORX])", "\u00a7");
    }
}
