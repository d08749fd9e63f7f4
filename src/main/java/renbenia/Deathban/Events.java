/*
 * Enforces bans through two Bukkit listeners that read the shared Main state. When kick mode is
 * on, onPlayerDeath records non-operators in the ban maps and kicks them, and onLogin checks
 * joining players against those maps and the ban time. Both do nothing while deathban is disabled,
 * and neither acts on operators. kickPlayer chooses between kicking and spectator mode from the
 * same flag.
 */
package renbenia.Deathban;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class Events implements Listener {

    Main main;

    Events(Main main) {
        this.main = main;
    }

    @EventHandler
    public void onLogin(PlayerJoinEvent evt) {
        if (main.enabled) {
            Player player = evt.getPlayer();
            if (!player.isOp()) {
                if (main.bannedPlayers.containsKey(player.getUniqueId())) {
                    if (main.timedBan) {
                        Date playerBanDate = main.bannedDateTime.get(player.getUniqueId());

                        // The ban ends banTime minutes after the stored date. E.g. with an entry
                        // recorded at 14:10 and 30 minutes, a join at 14:30 is refused and a join
                        // at 14:45 passes untouched, with its entry staying in the maps.
                        if (new Date().before(DateUtils.addMinutes(playerBanDate, main.banTime))) {
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            this.kickPlayer(player, String.format("You are still out of the game, You can return at %s", formatter.format(DateUtils.addMinutes(playerBanDate, main.banTime))));
                        }
                    } else {
                        // Without timed bans, a recorded player is refused on every join until
                        // unbanned or reset.
                        this.kickPlayer(player, main.kickMessage);
                    }
                }
            }
        }
    }

    public void kickPlayer (Player player, String kickMessage) {
        if (main.kickPlayer) {
            player.kickPlayer(kickMessage);
        } else {
            player.setGameMode(GameMode.SPECTATOR);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent evt) {
        if (main.enabled) {
            Player player = evt.getEntity();

            if (!player.isOp()) {
                if (main.kickPlayer) {
                    // A repeat death keeps the first stored name and date, so onLogin still counts
                    // a timed ban from the earlier entry.
                    if (!main.bannedPlayers.containsKey(player.getUniqueId())) {
                        main.bannedPlayers.put(player.getUniqueId(), player.getDisplayName());
                        main.bannedDateTime.put(player.getUniqueId(), new Date());
                    }

                    if (main.timedBan) {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                        player.kickPlayer(String.format("Boom, you're out! You can return at %s", formatter.format(DateUtils.addMinutes(new Date(), main.banTime))));
                    } else {
                        player.kickPlayer("Boom, you're out!");
                    }
                } else {
                    // Spectate mode records nothing, so list and unban never see these players.
                    player.setGameMode(GameMode.SPECTATOR);
                }
            }
        }
    }
}
