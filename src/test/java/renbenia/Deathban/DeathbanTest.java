/*
 * Drives the Deathban plug-in end to end. Each test feeds scripted console lines to a Server, then
 * checks what it printed and the config.yml left in the test's folder. A run is one whole session
 * that ends when its lines run out. Whatever the plug-in saved is what the next run in the same
 * test reads, so tests that call run several times are checking persistence across restarts. Op
 * and online flags don't carry over, because each run builds a new Server.
 */
package renbenia.Deathban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the plug-in in the stand-in server, as a user would, in a new server folder. */
class DeathbanTest {
    /**
     * JUnit gives each test method a fresh empty directory, so every test starts with no plugins
     * folder and no config.yml.
     */
    @TempDir
    File dir;

    /**
     * No trailing stop line is needed, because end of input also ends the session and disables the
     * plug-in.
     */
    private String run(String... lines) throws Exception {
        return run(new StringReader(String.join("\n", lines)));
    }

    private String run(Reader console) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only what reaches players and the console sender is captured here; anything logged
        // through getLogger goes to java.util.logging instead.
        new Server(dir, new PrintStream(bytes, true)).run(new BufferedReader(console));
        return bytes.toString();
    }

    private Path config() {
        // The Deathban segment must match the name in plugin.yml, which JavaPlugin uses for the
        // folder.
        return dir.toPath().resolve("plugins/Deathban/config.yml");
    }

    /** A first start that bans these players in kick mode and stops. */
    private void ban(String... names) throws Exception {
        // Enabled and kick mode are saved by this first session, so the later sessions only join
        // and kill; each name gets its own session, so the bans are saved and reloaded between
        // names.
        run("deathban enable", "deathban ondeath kick");
        for (String name : names) {
            run("join " + name, "die " + name);
        }
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "'" + part + "' not in:\n" + out);
        }
    }

    private static void lacks(String out, String part) {
        assertFalse(out.contains(part), () -> "'" + part + "' in:\n" + out);
    }

    @Test
    void enableWritesDefaultsAndRegistersTheCommand() throws Exception {
        // A one-element array lets the anonymous reader record the config as it was before the
        // first console line was read, that is, right after onEnable.
        String[] atStart = new String[1];
        String out = run(new StringReader("deathban") {
            @Override
            public int read(char[] buffer, int offset, int length) throws java.io.IOException {
                // The server reads again until -1, so only the first read takes the snapshot.
                if (atStart[0] == null) {
                    atStart[0] = Files.readString(config());
                }
                return super.read(buffer, offset, length);
            }
        });
        // Compared as exact text, so the order of the defaults and their YAML form both matter.
        assertEquals("enabled: false\ntimedBan: false\nbannedPlayers: []\nbannedDateTime: []\nkickPlayer: false\n", atStart[0]);
        has(out, "Deathban is disabled\n/deathban list\n");
    }

    @Test
    void stopSavesBansAndSettingsAndBanTimeBelowOneReadsAs30() throws Exception {
        ban("Alex", "Bob");
        run("deathban timedban true", "deathban bantime 0");
        has(Files.readString(config()), "enabled: true", "kickPlayer: true", "timedBan: true", "banTime: 0", "\"Alex\"", "\"Bob\"");
        // In a fresh session the saved banTime of 0 is reported as 30 minutes, and both bans come
        // back with an until time.
        has(run("deathban list", "deathban timedban true"), "Banned players (2) :", "Alex banned until ", "Bob banned until ", "after 30 minutes");
    }

    @Test
    void deathInKickModeRecordsAndKicks() throws Exception {
        String out = run("deathban enable", "deathban ondeath kick", "join Alex", "join Bob", "die Alex", "die Bob", "deathban list");
        has(out, "Alex was kicked: Boom, you're out!\n", "Bob was kicked: Boom, you're out!\n", "Banned players (2) :");
        out = run("deathban timedban true", "join Carl", "die Carl");
        // (?s) lets .* cross newlines; the return time must match dd-MM-yyyy HH:mm and be the last
        // line printed.
        assertTrue(out.matches("(?s).*Carl was kicked: Boom, you're out! You can return at \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d\n"), out);
    }

    @Test
    void deathInSpectateModeRecordsNothing() throws Exception {
        // The second die adds no line, because the already-spectating player's mode doesn't
        // change.
        String out = run("deathban enable", "deathban ondeath spectate", "join Alex", "die Alex", "die Alex", "deathban list");
        has(out, "Alex is now in SPECTATOR mode\nBanned players (0) :");
        lacks(out, "kicked");
    }

    @Test
    void joinWhileBannedIsHeldBack() throws Exception {
        ban("Alex");
        has(run("join Alex", "join Bob"), "Alex was kicked: You died, please wait until the reset.");
        // In spectate mode a banned player who joins is switched to spectator instead of being
        // kicked.
        has(run("deathban ondeath spectate", "join Alex"), "Alex is now in SPECTATOR mode");
        has(run("deathban ondeath kick", "deathban timedban true", "join Alex"), "Alex was kicked: You are still out of the game, You can return at ");
    }

    @Test
    void timedBanLetsInAfterBanTime() throws Exception {
        run("deathban timedban true");
        ban("Alex");
        // Every year standing between commas in the saved dates becomes 2000, as in the unban
        // test's sample date, so the ban time has long passed.
        Files.writeString(config(), Files.readString(config()).replaceAll(", \\d{4},", ", 2000,"));
        lacks(run("join Alex"), "kicked");
    }

    @Test
    void statusThenUsage() throws Exception {
        has(run("deathban enable", "deathban"), "Deathban is enabled\n/deathban list\n/deathban enable|disable|reset\n");
    }

    @Test
    void anyoneListsInAnyCase() throws Exception {
        ban("Alex", "Bob");
        // Carl is not op. The server lower-cases only the label, so LiSt reaches the plug-in
        // unchanged, and replies carry the [to Carl] prefix.
        has(run("chat Carl /deathban LiSt"), "[to Carl] Banned players (2) :", "[to Carl] Alex\n", "[to Carl] Bob\n");
    }

    @Test
    void enableAndDisableSayWhenRepeated() throws Exception {
        String out = run("deathban disable", "deathban enable", "deathban enable", "deathban disable", "deathban");
        // Only the text before the first usage line is compared: the first enable and the last
        // disable must print nothing.
        assertEquals("Deathban already disabled.\nDeathban already enabled.\nDeathban is disabled\n", out.substring(0, out.indexOf("/deathban")));
    }

    @Test
    void disabledOrOpChangesNothing() throws Exception {
        ban("Alex");
        // While disabled, banned Alex gets in and Bob's death records nothing.
        String out = run("deathban disable", "join Alex", "join Bob", "die Bob", "deathban list");
        // Once enabled again, ops Alex and Carl pass the ban check and Carl's death isn't
        // recorded.
        out += run("deathban enable", "op Alex", "op Carl", "join Alex", "join Carl", "die Carl", "deathban list");
        lacks(out, "kicked");
        // A count of 2 would mean Bob or Carl had been added beside Alex.
        lacks(out, "(2)");
    }

    @Test
    void resetClearsBansAndDates() throws Exception {
        ban("Alex", "Bob");
        has(run("deathban reset", "deathban timedban true", "deathban list"), "Banned list cleared!\n", "Banned players (0) :\n");
        // After reset both entries are saved as the quoted text {} rather than as the empty YAML
        // lists of the defaults.
        has(Files.readString(config()), "bannedPlayers: '{}'", "bannedDateTime: '{}'");
    }

    @Test
    void unbanRemovesEveryEntryOfTheNameAndItsDate() throws Exception {
        String date = "\"Jan 1, 2000, 1:00:00 PM\"";
        // Appending 1, 2 or 3 and a closing quote gives three distinct ids, two of them Alex's.
        String id = "\"00000000-0000-0000-0000-00000000000";
        Files.createDirectories(config().getParent());
        // Seeds config.yml before any start: both entries are JSON text keyed by id, mapping to
        // names and dates respectively.
        Files.writeString(config(), String.format("bannedPlayers: '{%s1\":\"Alex\",%s2\":\"Alex\",%s3\":\"Bob\"}'\n"
                + "bannedDateTime: '{%s1\":%s,%s2\":%s,%s3\":%s}'\n", id, id, id, id, date, id, date, id, date));
        String out = run("deathban unban Alex Carl", "deathban list");
        has(out, "Player Alex is unbanned\nPlayer Carl not found.\nBanned players (1) :\nBob\n");
        String saved = Files.readString(config());
        lacks(saved, id + "1");
        lacks(saved, id + "2");
        // Bob's date entry is kept and is now the first in the map.
        has(saved, "bannedDateTime: '{" + id + "3");
    }

    @Test
    void onDeathTakesKickOrSpectateOnly() throws Exception {
        // Kick with a capital K is rejected, so the mode is matched case-sensitively, and the
        // error names the mode still in force.
        String out = run("deathban enable", "deathban ondeath spectate", "deathban ondeath Kick", "deathban ondeath kick", "join Alex", "die Alex");
        has(out, "Players will now be spectating on death", "invalid onDeath type, should be set to kick or spectate, this is currently set to: spectating",
                "Players will now be kicked on death.", "Alex was kicked: Boom, you're out!");
    }

    @Test
    void timedBanSwitchesAndReports() throws Exception {
        // A bare timedban reports the current value; no turns it off.
        has(run("deathban timedban", "deathban timedban true", "deathban timedban", "deathban timedban no", "deathban list"),
                "currently it's set to false", "Timedban is now active, players will able to rejoin after 30 minutes",
                "currently it's set to true", "Timedban is now inactive");
    }

    @Test
    void banTimeTakesANumber() throws Exception {
        // x is rejected and leaves the earlier 5 in place.
        has(run("deathban bantime 5", "deathban bantime x", "deathban bantime", "deathban timedban true"),
                "rejoin after 5 minutes of dying.", "minutes should be a number x given", "currently it's set to 5", "rejoin after 5 minutes");
    }

    @Test
    void playerWhoIsNoOpGetsUsageForOpCommands() throws Exception {
        ban("Alex");
        // Bob is not op, so reset answers with the usage lines instead of clearing; Carl, once op,
        // can unban.
        String out = run("chat Bob /deathban reset", "op Carl", "chat Carl /deathban unban Alex");
        has(out, "[to Bob] /deathban list\n", "[to Carl] Player Alex is unbanned");
        lacks(out, "cleared");
    }
}
