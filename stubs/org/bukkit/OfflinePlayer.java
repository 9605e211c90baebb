// Stand-in for the Bukkit API (not served by any registry here): only what DynWarn calls.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    boolean isOnline();

    Player getPlayer();

    boolean hasPlayedBefore();
}
