// Stand-in for the Bukkit API (not served by any registry here): only what DynWarn calls.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), GREEN('a'), WHITE('f'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
