// Stand-in for the Bukkit server (Spigot, Paper) that hosts the plug-in: it loads the plug-in from plugin.yml on the
// class path as a real server does, registers its commands, enables it, and runs a console on standard input.
// PlaceholderAPI counts as installed unless the server is started with --no-placeholderapi.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final String name;
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public Server(File pluginsFolder, boolean placeholderApi) throws ReflectiveOperationException {
        if (placeholderApi) {
            pluginManager.enablePlugin("PlaceholderAPI", new JavaPlugin() { });
        }
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        name = (String) description.get("name");
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, new Command(command));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands);
        pluginManager.enablePlugin(name, plugin);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void dispatch(CommandSender sender, String line) {
        String commandLine = line.trim().replaceFirst("^/", "");
        String[] words = commandLine.split(" ");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command command = commands.get(label);
        // papi is answered here with no player; PlaceholderAPI's own command is papi parse
        // <me|player> <text>, registered as a plug-in command.
        if (label.equals("papi") && pluginManager.getPlugin("PlaceholderAPI") != null) {
            String[] parse = commandLine.split(" ", 3);
            sender.sendMessage(parse.length == 3 && parse[1].equals("parse") ? PlaceholderAPI.setPlaceholders(null, parse[2]) : "Usage: papi parse <text>");
        } else if (command != null && pluginManager.getPlugin(name) == plugin) {
            command.execute(sender, label, args);
        } else {
            // Bukkit's own reply to an unknown command reads differently.
            sender.sendMessage("Unknown command: " + label);
        }
    }

    public void stop() {
        // Only the hosted plug-in is disabled here and PlaceholderAPI stays enabled, whereas a
        // Bukkit shutdown disables every plug-in.
        pluginManager.disablePlugin(plugin);
    }

    // the console holds every permission; a player without op holds none
    public static CommandSender sender(boolean op, Consumer<String> messages) {
        return new CommandSender() {
            @Override
            public boolean hasPermission(String name) {
                return op;
            }

            @Override
            public void sendMessage(String message) {
                messages.accept(message);
            }
        };
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("plugins"), !List.of(args).contains("--no-placeholderapi"));
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        CommandSender console = sender(true, out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.dispatch(console, line);
            }
        }
        server.stop();
    }
}
