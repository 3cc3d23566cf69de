// Stand-in del API de Bukkit: códigos de color
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    // Cambia el carácter alternativo seguido de un código de color o formato por §
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Keeps the case of the code letter ("&A" gives "§A"), unlike Bukkit, which lowercases it.
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9A-Fa-fK-Ok-oRr])", "\u00a7");
    }
}
