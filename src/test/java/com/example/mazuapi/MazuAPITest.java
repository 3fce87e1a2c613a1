/*
 * Drives the mazuAPI plug-in end to end through the stub Bukkit server. Each test starts a fresh
 * Server on a temporary plugins folder, dispatches console or player command lines, and compares
 * the chat messages they produce. Placeholders are checked through papi parse, and config changes
 * by editing the copied config.yml and running the reload command. The status placeholder is also
 * checked against a local server that answers the server-list ping.
 */
package com.example.mazuapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MazuAPITest {
    private static final String NO_PERMISSION = "§c[mazuAPI] You do not have permission to execute this command.";

    @TempDir
    File plugins;
    private Server server;
    private final List<String> messages = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so each test starts with this operator sender;
     * tests swap in a non-operator to check refusals.
     */
    private CommandSender sender = Server.sender(true, messages::add);

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins, true);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private String run(String line) {
        messages.clear();
        server.dispatch(sender, line);
        return String.join("\n", messages);
    }

    private String parse(String text) {
        return run("papi parse " + text);
    }

    /**
     * Plain text replacement in the copied config.yml, which changes nothing if from is absent;
     * tests run the reload command afterwards.
     */
    private void editConfig(String from, String to) throws Exception {
        Path config = plugins.toPath().resolve("mazuAPI/config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    private String awaitStatus(String server) throws InterruptedException {
        String status = parse("%mazuapi_status_" + server + "%");
        // Polls up to 200 times, 25 ms apart, about five seconds in all, while the status still
        // shows the loading text; after that the last value is returned unchecked.
        for (int i = 0; i < 200 && status.equals("§eLoading..."); i++) {
            Thread.sleep(25);
            status = parse("%mazuapi_status_" + server + "%");
        }
        return status;
    }

    @Test
    void enablesWithPlaceholderApiAndDisablesWithoutIt(@TempDir File otherPlugins) throws Exception {
        assertTrue(new File(plugins, "mazuAPI/config.yml").isFile());
        assertEquals("ᴀʙ", parse("%mazuapi_tosmallcaps_ab%"));
        assertEquals("§cUsage: /mazuapi reload", run("mazuapi"));

        // The second server runs without PlaceholderAPI, so the plug-in must stay out of the
        // plugin manager and its command must be unknown.
        server.stop();
        server = new Server(otherPlugins, false);
        assertNull(server.getPluginManager().getPlugin("mazuAPI"));
        assertEquals("Unknown command: mazuapi", run("mazuapi reload"));
    }

    @Test
    void reloadReadsConfigAgainAndClearsStatuses() throws Exception {
        run("setstatus event &aOpen");
        editConfig("&cOffline", "&7Closed");
        editConfig("Configuration reloaded successfully!", "Reloaded");

        assertEquals("§a[mazuAPI] Reloaded", run("/mazuapi reload"));
        // After the reload, the status set by command is gone and event shows the edited offline
        // text.
        assertEquals("§7Closed", parse("%mazuapi_status_event%"));
        assertEquals("§cUsage: /mazuapi reload", run("mazuapi reset"));
        sender = Server.sender(false, messages::add);
        assertEquals(NO_PERMISSION, run("mazuapi reload"));
    }

    @Test
    void setStatusShowsInStatusPlaceholder() {
        assertEquals("§aStatus for server 'event' has been updated to: &aNow open", run("setstatus event &aNow open"));
        assertEquals("§aNow open", parse("%mazuapi_status_event%"));

        // Checks, in order, too few arguments, a server missing from config.yml, a server with
        // another method, and a missing permission, which must leave the status unchanged.
        assertEquals("§cUsage: /setstatus <servername> <text>", run("setstatus event"));
        assertEquals("§cServer 'lobby' is not defined in config.yml.", run("setstatus lobby Open"));
        assertEquals("§cServer 'survival' does not use the COMMAND method.", run("setstatus survival Open"));
        sender = Server.sender(false, messages::add);
        assertEquals(NO_PERMISSION, run("setstatus event Closed"));
        assertEquals("§aNow open", parse("%mazuapi_status_event%"));
    }

    @Test
    void textPlaceholders() {
        assertEquals("ʜᴇʟʟᴏ ᴡᴏʀʟᴅ!", parse("%mazuapi_tosmallcaps_Hello World!%"));
        run("setstatus event Open");
        // The braced inner placeholder is resolved first, so the status Open comes out in small
        // caps.
        assertEquals("ᴏᴘᴇɴ", parse("%mazuapi_convertsmallcaps_{mazuapi_status_event}%"));
        assertEquals("§cOffline", parse("%mazuapi_status_lobby%"));
    }

    @Test
    void countdownPlaceholder() {
        String inThreeDays = LocalDateTime.now().plusDays(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        // Formatting to the minute drops the current seconds, so the target lies just under three
        // days ahead and the countdown reads 2d 23h 59m and some seconds.
        assertTrue(parse("%mazuapi_countdown_" + inThreeDays + "%").matches("2d 23h 59m \\d+s"));
        assertEquals("Expired", parse("%mazuapi_countdown_2020-01-01 00:00%"));
        assertEquals("Invalid Date", parse("%mazuapi_countdown_2030-13-01 25:00%"));
    }

    @Test
    void conditionalPlaceholders() {
        run("setstatus event Open");
        assertEquals("yes", parse("%mazuapi_if_empty_{mazuapi_unknown}?{yes}:{no}%"));
        assertEquals("no", parse("%mazuapi_if_empty_{mazuapi_status_event}?{yes}:{no}%"));
        assertEquals("yes", parse("%mazuapi_if_equals_{mazuapi_status_event}=Open?{yes}:{no}%"));
        assertEquals("no", parse("%mazuapi_if_equals_{mazuapi_status_event}=Ope?{yes}:{no}%"));
        assertEquals("yes", parse("%mazuapi_if_contains_{mazuapi_status_event}=>pe?{yes}:{no}%"));
        assertEquals("no", parse("%mazuapi_if_contains_{mazuapi_status_event}=>Closed?{yes}:{no}%"));
    }

    @Test
    void motdStatusFromServerListPing() throws Exception {
        // Port 0 lets the system pick a free port; as a daemon, the thread does not keep the JVM
        // alive.
        MinecraftServer gameServer = new MinecraftServer(0, "A \"Minecraft\" Server");
        gameServer.setDaemon(true);
        gameServer.start();
        editConfig("localhost:25566", "localhost:" + gameServer.getPort());
        run("mazuapi reload");

        assertEquals("§eLoading...", parse("%mazuapi_status_survival%"));
        assertEquals("A \"Minecraft\" Server", awaitStatus("survival"));

        int closedPort;
        // A port bound and closed at once is most likely free, so the ping is refused and the
        // status must turn offline.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        editConfig("localhost:" + gameServer.getPort(), "localhost:" + closedPort);
        run("mazuapi reload");
        assertEquals("§cOffline", awaitStatus("survival"));
    }
}
