// Stand-in for the Bukkit API (not served by any registry here): an empty marker interface.
package org.bukkit.event;

public interface Listener {
}
