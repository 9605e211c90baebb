// Stand-in for the Bukkit API (not served by any registry here): only what DynWarn calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    boolean isOp();
}
