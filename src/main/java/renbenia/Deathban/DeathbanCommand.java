/*
 * Handles the /deathban command. onCommand takes the first argument as a subcommand and sends it
 * to opCommands for operators and the console, or to basicCommands for everyone else. opCommands
 * passes any subcommand it does not know on to basicCommands, so operators can also use "list".
 * Each subcommand reads or changes the flags, the ban time and the two ban maps held on the shared
 * Main instance. Events reads that state on every join and death, so a change applies from the
 * next event without a reload.
 */
package renbenia.Deathban;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.time.DateUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DeathbanCommand implements CommandExecutor {

    /**
     * Shared plugin state; every change made here is what Events and onDisable later see.
     */
    Main main;

    public DeathbanCommand(Main main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Computed before the command name is checked, so each invocation is logged even when the
        // name does not match.
        boolean isOp = isOp(sender, cmd);
        //if the main command
        if (cmd.getName().equalsIgnoreCase("deathban")) {

            if (args.length > 0) {
                String cmdArg = args[0];
                // Arrays.asList gives a fixed-size list whose remove throws, so the arguments are
                // copied into a LinkedList before the subcommand is dropped; e.g. "unban A B"
                // leaves [A, B].
                List<String> arguments = new LinkedList<String>(Arrays.asList(args));
                arguments.remove(0);

                if (isOp) {
                    return this.opCommands(sender, cmdArg, arguments);
                } else {
                    return this.basicCommands(sender, cmdArg, arguments);
                }
            } else {
                // With no arguments the status is printed, but false is still returned, which
                // makes Bukkit also send the command's usage text.
                sender.sendMessage("Deathban is "+ (main.enabled ? "enabled" : "disabled"));
            }
        }

        return false;
    }

    /**
     * Only "list", in any case, is accepted; anything else returns false, so a non-operator who
     * types an operator subcommand gets the usage text.
     */
    private boolean basicCommands(CommandSender sender, String cmdArg, List<String> cmdArgs){
        if (cmdArg.toLowerCase().equals("list")) {
            this.listBannedPlayers(sender);
            return true;
        }
        return false;
    }

    private boolean opCommands(CommandSender sender, String cmdArg, List<String> cmdArgs){
        // Subcommand names are compared case-insensitively, but their arguments are matched as
        // typed.
        if(cmdArg.toLowerCase().equals("enable")){
            if(main.enabled) {
                sender.sendMessage("Deathban already enabled.");
            } else {
                main.enabled = true;
            }
            return true;
        } else if(cmdArg.toLowerCase().equals("disable")){
            if(!main.enabled) {
                sender.sendMessage("Deathban already disabled.");
            } else {
                main.enabled = false;
            }
            return true;
        } else if (cmdArg.toLowerCase().equals("reset")) {
            this.resetBannedPlayers(sender);
            return true;
        } else if (cmdArg.toLowerCase().equals("unban")) {
            this.unbanPlayer(sender, cmdArgs);
            return true;
        } else if (cmdArg.toLowerCase().equals("ondeath")) {
            this.onDeath(sender, cmdArgs);
            return true;
        } else if (cmdArg.toLowerCase().equals("timedban")) {
            if(cmdArgs.size() > 0) {
                try {
                    // parseBoolean treats anything other than a case-insensitive "true" as false,
                    // so "yes" switches timed bans off.
                    boolean timedBanBool = Boolean.parseBoolean(cmdArgs.get(0));
                    if (timedBanBool) {
                        main.timedBan = true;
                        sender.sendMessage(String.format("Timedban is now active, players will able to rejoin after %s minutes", main.banTime));
                    } else {
                        main.timedBan = false;
                        sender.sendMessage(String.format("Timedban is now inactive, players won't be able to rejoin"));
                    }
                } catch (Exception e) {
                    sender.sendMessage("Input invalid should be true or false");
                    System.out.println(e.toString());
                }
            } else {
                sender.sendMessage(String.format("timedBan should be true or false, currently it's set to %s", main.timedBan ? "true" : "false"));
            }
            return true;
        } else if (cmdArg.toLowerCase().equals("bantime")) {
            if (cmdArgs.isEmpty()) {
                sender.sendMessage(String.format("bantime should be a number of minutes, currently it's set to %s", main.banTime));
                return true;
            }
            String banTime = cmdArgs.get(0);

            try {
                // Any integer is stored here, including zero or negatives; the fallback to 30 for
                // values of zero or less applies only when onEnable reads the config. E.g. "15"
                // sets 15 minutes, while "abc" reports the error and keeps the old value.
                main.banTime = Integer.parseInt(banTime);
                sender.sendMessage(String.format("Players will be able to rejoin after %s minutes of dying.", main.banTime));
            } catch (Exception e) {
                sender.sendMessage(String.format("minutes should be a number %s given", banTime));
            }

            return true;
        } else {
            return this.basicCommands(sender, cmdArg, cmdArgs);
        }
    }

    /**
     * Only flips the kick/spectate flag that Events checks on death and join. With no argument
     * nothing is sent, and the action word is matched case-sensitively.
     */
    private void onDeath (CommandSender sender, List<String> cmdArgs) {
        if (cmdArgs.size() > 0) {
            String onDeathAction = cmdArgs.get(0);

            if (onDeathAction.equals("kick")) {
                main.kickPlayer = true;
                sender.sendMessage("Players will now be kicked on death.");
            } else if (onDeathAction.equals("spectate")) {
                sender.sendMessage("Players will now be spectating on death (Players already that already died will be put to spectator mode)");
                main.kickPlayer = false;
            } else {
                sender.sendMessage(String.format("invalid onDeath type, should be set to kick or spectate, this is currently set to: %s", main.kickPlayer ? "kick" : "spectating"));
            }
        }
    }

    private void unbanPlayer (CommandSender sender, List<String> cmdArgs) {
        for (String playerName:cmdArgs) {
            // Players are matched by the display name stored at death, exactly and
            // case-sensitively, not by UUID.
            if (main.bannedPlayers.containsValue(playerName)) {
                boolean unbanned = false;
                // Remove every banned entry with this name while iterating safely
                Iterator<Map.Entry<UUID, String>> iterator = main.bannedPlayers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<UUID, String> player = iterator.next();
                    if (player.getValue().equals(playerName)) {
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // The matching date entry is removed too, so both maps keep the same keys,
                        // and every UUID stored under this name is removed.
                        iterator.remove();
                        main.bannedDateTime.remove(player.getKey());
                        unbanned = true;
                    }
                }

                if (unbanned) {
                    sender.sendMessage(String.format("Player %s is unbanned", playerName));
                }
            } else {
                sender.sendMessage(String.format("Player %s not found.", playerName));
            }
        }
    }

    private void resetBannedPlayers (CommandSender sender) {
        // Both maps are cleared together so no ban date is left without its player.
        main.bannedPlayers.clear();
        main.bannedDateTime.clear();
        sender.sendMessage("Banned list cleared!");
    }

    private void listBannedPlayers  (CommandSender sender) {
        sender.sendMessage("Banned players (" + main.bannedPlayers.size() + ") :");

        Iterator<Map.Entry<UUID, String>> it = main.bannedPlayers.entrySet().iterator();
        // A ban recorded at 14:10 with banTime 30 prints "banned until" with 14:40; without timed
        // bans only the name is shown.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        while (it.hasNext()) {
            Map.Entry<UUID, String> playerInfo = it.next();
            sender.sendMessage(playerInfo.getValue() + (main.timedBan ? " banned until " + formatter.format(DateUtils.addMinutes(main.bannedDateTime.get(playerInfo.getKey()), main.banTime)) : ""));
        }
    }

    /**
     * Senders that are not players, such as the console, count as operators.
     */
    private boolean isOp (CommandSender sender, Command cmd) {
        boolean isOp;
        if (sender instanceof Player) {
            Player player = (Player) sender;
            isOp = player.isOp();
            main.getLogger().info(player.getDisplayName() + " invoked " + cmd.getName());
        } else {
            isOp = true;
            main.getLogger().info("Server invoked " + cmd.getName());
        }

        return isOp;
    }
}
