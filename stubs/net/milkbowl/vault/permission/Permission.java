// Stand-in for Vault's permission API (not served by any registry here): the nodes that the
// stand-in server granted to each player.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.entity.Player;

public class Permission {
    private final Map<String, Set<String>> granted = new HashMap<>();

    public boolean has(Player player, String node) {
        return granted.getOrDefault(player.getName(), Set.of()).contains(node);
    }

    public boolean playerAdd(Player player, String node) {
        return granted.computeIfAbsent(player.getName(), name -> new HashSet<>()).add(node);
    }
}
