/*
 * Converts text to small-capital lookalike characters using a static lookup table filled once when
 * the class loads. toSmallCaps lowercases each character before the lookup and keeps any character
 * that has no entry as it is.
 */
package com.example.mazuapi.util;

import java.util.HashMap;
import java.util.Map;

public class TextUtils {
    /**
     * Keys are the lowercase letters a to z only, and the map is not modified after the static
     * block.
     */
    private static final Map<Character, Character> SMALL_CAPS_MAP = new HashMap<>();

    static {
        SMALL_CAPS_MAP.put('a', 'ᴀ');
        SMALL_CAPS_MAP.put('b', 'ʙ');
        SMALL_CAPS_MAP.put('c', 'ᴄ');
        SMALL_CAPS_MAP.put('d', 'ᴅ');
        SMALL_CAPS_MAP.put('e', 'ᴇ');
        SMALL_CAPS_MAP.put('f', 'ғ');
        SMALL_CAPS_MAP.put('g', 'ɢ');
        SMALL_CAPS_MAP.put('h', 'ʜ');
        SMALL_CAPS_MAP.put('i', 'ɪ');
        SMALL_CAPS_MAP.put('j', 'ᴊ');
        SMALL_CAPS_MAP.put('k', 'ᴋ');
        SMALL_CAPS_MAP.put('l', 'ʟ');
        SMALL_CAPS_MAP.put('m', 'ᴍ');
        SMALL_CAPS_MAP.put('n', 'ɴ');
        SMALL_CAPS_MAP.put('o', 'ᴏ');
        SMALL_CAPS_MAP.put('p', 'ᴘ');
        SMALL_CAPS_MAP.put('q', 'ǫ');
        SMALL_CAPS_MAP.put('r', 'ʀ');
        SMALL_CAPS_MAP.put('s', 's');
        SMALL_CAPS_MAP.put('t', 'ᴛ');
        SMALL_CAPS_MAP.put('u', 'ᴜ');
        SMALL_CAPS_MAP.put('v', 'ᴠ');
        SMALL_CAPS_MAP.put('w', 'ᴡ');
        SMALL_CAPS_MAP.put('x', 'x');
        SMALL_CAPS_MAP.put('y', 'ʏ');
        SMALL_CAPS_MAP.put('z', 'ᴢ');
    }

    /**
     * Null input gives "". For "Hi 5!", 'H' is lowercased to 'h' and replaced, 'i' is replaced,
     * and the space, '5' and '!' pass through, so letter case is lost in the output.
     */
    public static String toSmallCaps(String text) {
        if (text == null) return "";
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            char lowerC = Character.toLowerCase(c);
            if (SMALL_CAPS_MAP.containsKey(lowerC)) {
                builder.append(SMALL_CAPS_MAP.get(lowerC));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
