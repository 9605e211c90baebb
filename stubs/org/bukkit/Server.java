// Stand-in for the Bukkit API (not served by any registry here): only what DynWarn calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;

public interface Server {
    ServicesManager getServicesManager();

    /** The online player of that name, or null. */
    Player getPlayer(String name);

    /** The known player of that name, else one that has never played; never null. */
    OfflinePlayer getOfflinePlayer(String name);

    /** Every player that has joined. */
    OfflinePlayer[] getOfflinePlayers();
}
