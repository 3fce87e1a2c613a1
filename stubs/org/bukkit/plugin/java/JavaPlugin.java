// Stand-in for Bukkit's JavaPlugin: a plug-in's server, logger, commands and config.yml in plugins/<name>/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Server server;
    private Logger logger;
    private Map<String, Command> commands;
    private File configFile;
    private ConfigurationSection config;

    public final void init(Server server, String name, File dataFolder, Map<String, Command> commands) {
        this.server = server;
        this.logger = Logger.getLogger(name);
        this.commands = commands;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
            // Unlike Bukkit's reloadConfig, no defaults from the jar's config.yml are attached
            // here, so missing keys stay missing.
            config = new ConfigurationSection(new Yaml().load(reader));
        } catch (IOException e) {
            config = new ConfigurationSection(null);
        }
    }
}
