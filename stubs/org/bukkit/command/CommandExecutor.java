// Stand-in for the Bukkit API (not served by any registry here): only what DynWarn calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
