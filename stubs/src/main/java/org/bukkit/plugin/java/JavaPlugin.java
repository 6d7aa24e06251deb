/* Stand-in for the Bukkit API's JavaPlugin: a plug-in's main class, with its folder, config and commands. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration newConfig;
    private volatile boolean isEnabled;

    /**
     * Bukkit's JavaPlugin throws IllegalStateException here unless its class came from Bukkit's
     * plug-in class loader; this one has no check, and init sets the fields afterwards.
     */
    public JavaPlugin() {
    }

    /** Called by the loader before enabling: sets the fields and makes the commands plugin.yml declares. */
    final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader)
            throws ReflectiveOperationException {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        // Messages go straight to a logger named after the plug-in, without the "[name] " prefix
        // that Bukkit's PluginLogger adds.
        this.logger = Logger.getLogger(description.getName());
        Constructor<PluginCommand> make = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        make.setAccessible(true);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = make.newInstance(entry.getKey(), this);
            Object aliases = entry.getValue().get("aliases");
            if (aliases instanceof List<?> list) {
                command.setAliases(list.stream().map(String::valueOf).toList());
            } else if (aliases != null) {
                command.setAliases(List.of(String.valueOf(aliases)));
            }
            commands.put(command.getName().toLowerCase(), command);
            for (String alias : command.getAliases()) {
                commands.putIfAbsent(alias.toLowerCase(), command);
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Enabling marks the plug-in enabled, then runs onEnable; disabling runs onDisable, then clears the mark. */
    protected final void setEnabled(boolean enabled) {
        if (enabled == isEnabled) {
            return;
        }
        if (enabled) {
            isEnabled = true;
            onEnable();
        } else {
            // isEnabled() still reports true while onDisable runs, where Bukkit clears the flag
            // before calling onDisable.
            try {
                onDisable();
            } finally {
                isEnabled = false;
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    public final Server getServer() {
        return server;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** The command plugin.yml declares under this name or alias, else null. */
    public PluginCommand getCommand(String name) {
        // Looks only at this plug-in's own commands and does not try the plugin:command form that
        // Bukkit's lookup falls back to.
        return commands.get(name.toLowerCase());
    }

    /** The resource from the plug-in's class loader, or null if there is none. */
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a resource into the data folder; an existing file is kept unless replace is set. */
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        }
        File out = new File(dataFolder, path);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because it already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Loads config.yml from the data folder, with the plug-in's own config.yml as defaults. */
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }
}
