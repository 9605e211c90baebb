// Stand-in for the Bukkit API (not served by any registry here): only what DynWarn calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
