/* Stand-in for the Bukkit API (not served by any registry here): only what the Deathban plug-in calls. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final PrintStream out;
    private GameMode gameMode = GameMode.SURVIVAL;
    /** Kept by the server: whether the player is an op, and is connected. */
    public boolean op, online;

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public boolean isOp() {
        return op;
    }

    /** Made from the name, as on an offline-mode server. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getDisplayName() {
        return name;
    }

    public void kickPlayer(String message) {
        if (online) {
            online = false;
            out.println(name + " was kicked: " + message);
        }
    }

    public void setGameMode(GameMode mode) {
        if (mode != gameMode) {
            gameMode = mode;
            out.println(name + " is now in " + mode + " mode");
        }
    }

    public void sendMessage(String message) {
        out.println("[to " + name + "] " + message);
    }
}
