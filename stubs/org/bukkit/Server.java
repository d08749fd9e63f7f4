/* Stand-in for the game server, a host program that is not rebuilt: it reads plugin.yml, creates and
   enables the plug-in, then plays console lines (see README) until "stop" and disables it. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface, this class owns the command table, the listener
 * registry and the player map. The map is keyed by name and lives as long as this object, so op
 * and online flags persist only within it.
 */
public class Server {
    public final File folder;
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    /** Takes the server folder (default: the working folder) and reads console lines from standard input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        new Server(new File(args.length > 0 ? args[0] : "."), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @SuppressWarnings("unchecked")
    public void run(BufferedReader console) throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, command) -> commands.put(name, new PluginCommand(name, command.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        plugin.onEnable();
        CommandSender sender = out::println;
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "op" -> player(words[1]).op = true;
                    case "join" -> {
                        player(words[1]).online = true;
                        pluginManager.callEvent(new PlayerJoinEvent(player(words[1])));
                    }
                    case "die" -> pluginManager.callEvent(new PlayerDeathEvent(player(words[1])));
                    case "chat" -> dispatch(player(words[1]), words[2].substring(1), Arrays.copyOfRange(words, 3, words.length));
                    case "" -> { }
                    default -> dispatch(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                }
            } catch (Exception e) {
                out.println("An internal error occurred: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        plugin.onDisable();
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, out));
    }

    private void dispatch(CommandSender sender, String label, String[] args) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else {
            command.execute(sender, label, args);
        }
    }
}
