/*
 * Bukkit plugin entry point holding the state that the command and the listener share. That state
 * is the enabled, kick and timed-ban flags, the ban time in minutes, and two maps from player UUID
 * to display name and to ban date. onEnable adds missing config keys, loads the values, rebuilds
 * both maps from JSON strings in the config, then registers Events and the command executor.
 * onDisable writes everything back, storing each map as a Gson JSON string.
 */
package renbenia.Deathban;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    FileConfiguration config;
    boolean enabled;
    boolean kickPlayer;
    boolean timedBan;
    /**
     * Boxed and null until onEnable sets it.
     */
    Integer banTime;
    String kickMessage = "You died, please wait until the reset.";
    /**
     * Both maps use the same UUID keys, and callers add and remove entries in pairs.
     */
    HashMap<UUID, String> bannedPlayers;
    HashMap<UUID, Date> bannedDateTime;

    //Create an instance of the events class
    private Events events = new Events(this);

    @Override
    public void onEnable() {
        // Fired when the server enables the plugin
        getLogger().info("onEnable has been invoked!");

        this.config = this.getConfig();
        // Defaults are taken from the fields before they are loaded, so a new config gets false
        // for the flags; copyDefaults plus saveConfig writes any missing keys to disk.
        this.config.addDefault("enabled", enabled);
        this.config.addDefault("timedBan", timedBan);
        this.config.addDefault("banTime", banTime);
        this.config.addDefault("bannedPlayers", new ArrayList<>());
        this.config.addDefault("bannedDateTime", new ArrayList<>());
        this.config.addDefault("kickPlayer", kickPlayer);
        this.config.options().copyDefaults(true);
        saveConfig();

        this.enabled = this.config.getBoolean("enabled");
        this.kickPlayer = this.config.getBoolean("kickPlayer");
        // getInt yields 0 for a missing or non-numeric key, so zero, negatives and an absent value
        // all become 30 minutes.
        this.banTime = this.config.getInt("banTime") <= 0 ? 30 : this.config.getInt("banTime");
        this.timedBan = this.config.getBoolean("timedBan");
        this.bannedPlayers = new HashMap<>();
        this.bannedDateTime = new HashMap<>();

        String configBannedPlayers = this.config.getString("bannedPlayers");
        // The TypeToken keeps the generic key and value types so Gson builds UUID keys; a null
        // result, as when no string is stored, leaves the map empty.
        Map<UUID, String> jsonMap = new Gson().fromJson(configBannedPlayers, new TypeToken<HashMap<UUID, String>>(){}.getType());
        if (jsonMap != null && jsonMap.size() > 0) {
            bannedPlayers.putAll(jsonMap);
        }

        String configBannedDateTime = this.config.getString("bannedDateTime");
        Map<UUID, Date> jsonMapDate = new Gson().fromJson(configBannedDateTime, new TypeToken<HashMap<UUID, Date>>(){}.getType());
        if (jsonMapDate != null && jsonMapDate.size() > 0) {
            bannedDateTime.putAll(jsonMapDate);
        }

        getServer().getPluginManager().registerEvents(this.events, this);

        try {
            // getCommand returns null when plugin.yml does not declare the command, so the call
            // throws here and the error is only logged; the plugin stays enabled without the
            // command.
            getCommand("deathban").setExecutor(new DeathbanCommand(this));
        }catch(NullPointerException exception){
            getLogger().info(exception.toString() + " ONE OR MORE COMMANDS ARE NOT IN PLUGIN.YML");
        }
    }

    /**
     * Parses the stored JSON into a new map, separate from the live bannedPlayers field, and
     * returns an empty map when nothing is stored.
     */
    private Map<UUID, String> getBannedPlayerList () {
        String configBannedPlayers = this.config.getString("bannedPlayers");
        Map<UUID, String> jsonMap = new Gson().fromJson(configBannedPlayers, new TypeToken<HashMap<UUID, String>>(){}.getType());
        if (jsonMap != null && jsonMap.size() > 0) {
            return jsonMap;
        }

        return new HashMap<UUID, String>();
    }

    private Map<UUID, Date> getBannedDateTimeList () {
        String configBannedPlayers = this.config.getString("bannedDateTime");
        Map<UUID, Date> jsonMap = new Gson().fromJson(configBannedPlayers, new TypeToken<HashMap<UUID, Date>>(){}.getType());
        if (jsonMap != null && jsonMap.size() > 0) {
            return jsonMap;
        }

        return new HashMap<UUID, Date>();
    }

    @Override
    public void onDisable() {
        // Fired when the server stops and disables all plugins
        getLogger().info("onDisable has been invoked!");
        this.config.set("enabled", enabled);
        // The maps are written as JSON text rather than config sections, matching the getString
        // plus Gson parsing in onEnable.
        this.config.set("bannedPlayers", new Gson().toJson(bannedPlayers));
        this.config.set("bannedDateTime", new Gson().toJson(bannedDateTime));
        this.config.set("kickPlayer", kickPlayer);
        this.config.set("banTime", banTime);
        this.config.set("timedBan", timedBan);
        saveConfig();
    }
}
