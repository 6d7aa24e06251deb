/* Stand-in for the Bukkit API's JavaPluginLoader: loads a plug-in from a jar or the class path and enables it. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPluginLoader {
    private final Server server;
    private final File pluginsFolder;

    public JavaPluginLoader(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    /**
     * With a jar: plugin.yml from the jar and classes from a loader over it whose parent is the server's.
     * Without one (null): plugin.yml and classes from the current class path.
     */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        ClassLoader loader;
        URL descriptionUrl;
        if (jar == null) {
            loader = Thread.currentThread().getContextClassLoader();
            descriptionUrl = loader.getResource("plugin.yml");
        } else {
            URLClassLoader jarLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                    server.getClass().getClassLoader());
            loader = jarLoader;
            descriptionUrl = jarLoader.findResource("plugin.yml");
        }
        if (descriptionUrl == null) {
            throw new FileNotFoundException("plugin.yml not found" + (jar == null ? " on the class path" : " in " + jar));
        }
        PluginDescriptionFile description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), loader);
        return plugin;
    }

    /** An exception from onEnable is logged; the plug-in stays marked enabled, as on a server. */
    public void enablePlugin(JavaPlugin plugin) {
        server.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        server.getLogger().info("Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
    }
}
