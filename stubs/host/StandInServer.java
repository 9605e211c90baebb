// Stand-in for the Minecraft server that hosts the plug-in (no such server can be had here). It
// loads the plug-in that plugin.yml names, registers the Vault Permission stand-in (not with
// -Dhost.noPermissionPlugin=true), enables the plug-in and then reads console lines from standard input:
//   join NAME | quit NAME | op NAME | grant NAME NODE | NAME /COMMAND ARGS... | /COMMAND ARGS...
//   | help | stop
// Every message that a player or the console receives is printed as "[to NAME] text".
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    private final ServicesManager services = new ServicesManager();
    private final Permission perms = new Permission();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[to CONSOLE] " + message);
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    public final JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.handle(line);
        }
        server.stop();
    }

    /** Loads the plug-in with its data folder under root/plugins/ and enables it. */
    @SuppressWarnings("unchecked")
    public StandInServer(File root, PrintStream out) throws Exception {
        this.out = out;
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands"))
                .forEach((name, command) -> commands.put(name, new PluginCommand(name, command.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + description.get("name")), commands);
        if (!Boolean.getBoolean("host.noPermissionPlugin")) {
            services.register(Permission.class, perms);
        }
        try {
            plugin.setEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace(out);
            plugin.getPluginLoader().disablePlugin(plugin);
        }
    }

    /** Runs one console line; an error that a line causes is printed, as a server does. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                dispatch(console, words, 0);
            } else if (words.length > 1 && words[1].startsWith("/")) {
                StandInPlayer player = players.get(words[0]);
                if (player == null || !player.online) {
                    out.println(words[0] + " is not online");
                } else {
                    dispatch(player, words, 1);
                }
            } else {
                switch (words[0]) {
                    case "help" -> commands.forEach((name, command) -> out.println(
                            "/" + name + ": " + command.getDescription() + " (" + command.getPermission() + ")"));
                    case "join" -> player(words[1]).online = player(words[1]).played = true;
                    case "quit" -> player(words[1]).online = false;
                    case "op" -> player(words[1]).op = true;
                    case "grant" -> perms.playerAdd(player(words[1]), words[2]);
                    default -> out.println("Unknown line: " + line);
                }
            }
        } catch (RuntimeException ex) {
            out.println("Error in \"" + line + "\": " + ex);
        }
    }

    public void stop() {
        plugin.getPluginLoader().disablePlugin(plugin);
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
        } else if (!plugin.isEnabled()) {
            sender.sendMessage("/" + label + " is refused: the plug-in is disabled");
        } else if (sender instanceof StandInPlayer player && command.getPermission() != null
                && !player.op && !perms.has(player, command.getPermission())) {
            sender.sendMessage("You do not have permission for /" + label);
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    public ServicesManager getServicesManager() {
        return services;
    }

    /**
     * Only an exact name of an online player matches here, while Bukkit's getPlayer also accepts a
     * name prefix when no exact match is online.
     */
    public Player getPlayer(String name) {
        StandInPlayer player = players.get(name);
        return player != null && player.online ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().stream().filter(player -> player.played).toArray(OfflinePlayer[]::new);
    }

    private class StandInPlayer implements Player {
        private final String name;
        private boolean online, played, op;

        StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return online;
        }

        public Player getPlayer() {
            return online ? this : null;
        }

        public boolean hasPlayedBefore() {
            return played;
        }

        public boolean isOp() {
            return op;
        }

        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }
    }
}
