/*
 * Stand-in for a Minecraft server: loads and enables plug-ins, runs commands and events on its main thread,
 * holds one world ("world") and the players, and lists the outside plug-ins PlaceholderAPI,
 * DecentHolograms and Citizens (their stand-ins) as enabled. A host drives it with handle(line).
 */
package standin;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;
import me.clip.placeholderapi.PlaceholderAPI;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInServer implements Server, PluginManager {
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInWorld world = new StandInWorld(this, "world");
    private final StandInConsole console = new StandInConsole();
    private final File loaderFolder;
    private final JavaPluginLoader loader;
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<JavaPlugin> loaded = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    /** Every player seen, online or not, by lower-case name. */
    private final Map<String, StandInPlayer> players = new ConcurrentSkipListMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Logger logger = Logger.getLogger("");
    private final Handler handler = new Handler() {
        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override
        public void publish(LogRecord record) {
            String name = record.getLoggerName();
            String line = "[" + record.getLevel() + "] " + (name == null || name.isEmpty() ? "" : "[" + name + "] ")
                    + formatter.formatMessage(record);
            log.add(line);
            StringWriter trace = new StringWriter();
            if (record.getThrown() != null) {
                record.getThrown().printStackTrace(new PrintWriter(trace));
            }
            synchronized (System.out) {
                System.out.println(line);
                System.out.print(trace);
            }
        }

        @Override
        public void flush() {
            System.out.flush();
        }

        @Override
        public void close() {
        }
    };
    private Handler[] replacedHandlers;

    private record Registration(Plugin plugin, Listener listener, Method method) {
    }

    /** An outside plug-in that the stand-ins of its API represent; always enabled. */
    private final class OutsidePlugin implements Plugin {
        private final PluginDescriptionFile description;

        OutsidePlugin(String name) {
            description = new PluginDescriptionFile(name, "standin", name);
        }

        @Override
        public String getName() {
            return description.getName();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public File getDataFolder() {
            return new File(loaderFolder, getName());
        }

        @Override
        public Logger getLogger() {
            return Logger.getLogger(getName());
        }

        @Override
        public PluginDescriptionFile getDescription() {
            return description;
        }
    }

    /** An offline player never seen by this server. */
    public static final class Stranger implements OfflinePlayer {
        private final String name;
        private final UUID uuid;

        Stranger(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean isOnline() {
            return false;
        }
    }

    private StandInServer(File folder) {
        loaderFolder = new File(folder, "plugins");
        loader = new JavaPluginLoader(this, loaderFolder);
    }

    /**
     * Starts a server in the folder: installs it as Bukkit's server, clears the outside plug-ins' stand-ins
     * and lists those plug-ins as enabled, except the ones named in leftOut. Log records are printed as
     * "[LEVEL] [logger] message" lines and kept (getLog) until stop.
     */
    public static StandInServer start(File folder, String... leftOut) {
        folder.mkdirs();
        StandInServer server = new StandInServer(folder);
        server.replacedHandlers = server.logger.getHandlers();
        for (Handler old : server.replacedHandlers) {
            server.logger.removeHandler(old);
        }
        server.logger.addHandler(server.handler);
        Bukkit.setServer(server);
        PlaceholderAPI.reset();
        DHAPI.reset();
        CitizensAPI.reset();
        List<String> omitted = Arrays.asList(leftOut);
        for (String name : List.of("PlaceholderAPI", "DecentHolograms", "Citizens")) {
            if (!omitted.contains(name)) {
                server.plugins.put(name, server.new OutsidePlugin(name));
            }
        }
        server.logger.info("Stand-in server started in " + folder);
        return server;
    }

    /** Loads the plug-in from the jar (null: from the class path), registers its commands and enables it. */
    public JavaPlugin loadPlugin(File jar) {
        JavaPlugin plugin;
        try {
            plugin = loader.loadPlugin(jar);
        } catch (Exception e) {
            throw new IllegalStateException("Could not load plugin " + (jar == null ? "from the class path" : jar), e);
        }
        plugins.put(plugin.getName(), plugin);
        loaded.add(plugin);
        for (String name : plugin.getDescription().getCommands().keySet()) {
            Command command = plugin.getCommand(name);
            // Only the bare label and the aliases are registered. A server also registers each
            // command under "pluginname:label", and this stub does not.
            commands.put(name.toLowerCase(), command);
            for (String alias : command.getAliases()) {
                commands.putIfAbsent(alias.toLowerCase(), command);
            }
        }
        scheduler.run(() -> loader.enablePlugin(plugin));
        return plugin;
    }

    /** Disables the loaded plug-ins, stops the main thread and takes the server out of Bukkit. */
    public void stop() {
        // This stub disables plug-ins in load order, while a server's plug-in manager disables
        // them in reverse order.
        for (JavaPlugin plugin : loaded) {
            scheduler.run(() -> loader.disablePlugin(plugin));
        }
        try {
            scheduler.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        logger.info("Stand-in server stopped");
        logger.removeHandler(handler);
        for (Handler old : replacedHandlers) {
            logger.addHandler(old);
        }
        Bukkit.setServer(null);
    }

    /** The printed log lines, one per record (stack traces are printed only). */
    public List<String> getLog() {
        return log;
    }

    public StandInConsole getConsoleSender() {
        return console;
    }

    public StandInWorld getWorld() {
        return world;
    }

    /**
     * Runs one line of input to completion on the main thread; see Main for the lines. A malformed line
     * prints a usage error.
     */
    public void handle(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        String[] words = text.split("\\s+");
        String verb = words[0].toLowerCase();
        try {
            switch (verb) {
                case "as" -> {
                    String[] parts = text.split("\\s+", 3);
                    StandInPlayer player = online(parts[1]);
                    scheduler.run(() -> dispatch(player, parts[2]));
                }
                case "join" -> {
                    StandInPlayer player = players.computeIfAbsent(words[1].toLowerCase(),
                            key -> new StandInPlayer(world, words[1]));
                    float yaw = words.length > 5 ? Float.parseFloat(words[5]) : 0;
                    float pitch = words.length > 6 ? Float.parseFloat(words[6]) : 0;
                    player.moveTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            Double.parseDouble(words[4]), yaw, pitch);
                    scheduler.run(() -> {
                        player.online = true;
                        callEvent(new PlayerJoinEvent(player, player.getName() + " joined the game"));
                    });
                }
                case "quit" -> {
                    StandInPlayer player = online(words[1]);
                    scheduler.run(() -> {
                        callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
                        player.online = false;
                    });
                }
                case "op" -> players.computeIfAbsent(words[1].toLowerCase(), key -> new StandInPlayer(world, words[1]))
                        .setOp(true);
                case "value" -> {
                    String[] parts = text.split("\\s+", 4);
                    PlaceholderAPI.setValue(parts[1], parts[2], parts[3]);
                }
                case "block" -> {
                    Material type = Material.valueOf(words[4].toUpperCase());
                    int[] at = coordinates(words, 1);
                    scheduler.run(() -> world.setType(at[0], at[1], at[2], type));
                }
                case "break" -> {
                    StandInPlayer player = online(words[1]);
                    int[] at = coordinates(words, 2);
                    scheduler.run(() -> {
                        callEvent(new BlockBreakEvent(world.getBlockAt(at[0], at[1], at[2]), player));
                        // The block becomes air even if a handler cancelled the event, whereas a
                        // server leaves a block whose break event was cancelled in place.
                        world.setType(at[0], at[1], at[2], Material.AIR);
                    });
                }
                case "npc" -> {
                    int id = Integer.parseInt(words[1]);
                    Location at = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            Double.parseDouble(words[4]));
                    scheduler.run(() -> CitizensAPI.spawnNPC(id, "NPC" + id, at));
                }
                case "tab" -> {
                    String[] parts = line.stripLeading().split("\\s+", 3);
                    CommandSender sender = parts[1].equalsIgnoreCase("console") ? console : online(parts[1]);
                    String[] typed = parts[2].replaceFirst("^/", "").split(" ", -1);
                    Command command = commands.get(typed[0].toLowerCase());
                    List<String> offered = command == null ? List.of() : scheduler.call(() ->
                            command.tabComplete(sender, typed[0], Arrays.copyOfRange(typed, 1, typed.length)));
                    System.out.println("tab: " + String.join(", ", offered));
                }
                case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                case "show" -> System.out.print(show());
                default -> scheduler.run(() -> dispatch(console, text));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            if (!USAGE.containsKey(verb)) {
                throw e;
            }
            System.out.println("Bad line '" + text + "' (" + e + "); usage: " + verb + " " + USAGE.get(verb));
        }
    }

    private static final Map<String, String> USAGE = Map.of(
            "as", "<player> <command>",
            "join", "<player> <x> <y> <z> [yaw pitch]",
            "quit", "<player>",
            "op", "<player>",
            "value", "<player> <placeholder> <text...>",
            "block", "<x> <y> <z> <MATERIAL>",
            "break", "<player> <x> <y> <z>",
            "npc", "<id> <x> <y> <z>",
            "wait", "<seconds>",
            "tab", "<console|player> <typed text>");

    private static int[] coordinates(String[] words, int from) {
        return new int[] {Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]),
                Integer.parseInt(words[from + 2])};
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no online player " + name);
        }
        return player;
    }

    /** Runs "label args..." (a leading / allowed) as the sender, as a server does; call on the main thread. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.strip().replaceFirst("^/", "").split(" ");
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
        }
    }

    /** Holograms, NPCs, then the world's signs and heads, each in a stable order. */
    public String show() {
        return scheduler.call(() -> {
            StringBuilder text = new StringBuilder();
            for (Hologram hologram : DHAPI.getHolograms()) {
                text.append("hologram ").append(hologram.getName()).append(" at ").append(where(hologram.getLocation()))
                        .append('\n');
                for (String line : hologram.getLines()) {
                    text.append("  ").append(line).append('\n');
                }
            }
            for (NPC npc : CitizensAPI.getNPCRegistry()) {
                text.append("npc ").append(npc.getId()).append(" '").append(npc.getName()).append("' at ")
                        .append(where(npc.getStoredLocation()));
                if (npc.hasTrait(SkinTrait.class)) {
                    SkinTrait skin = npc.getOrAddTrait(SkinTrait.class);
                    text.append(" skin ").append(skin.getSkinName()).append(" texture ").append(skin.getTexture());
                }
                text.append('\n');
            }
            return text.append(world.show()).toString();
        });
    }

    private static String where(Location at) {
        return (at.getWorld() == null ? "?" : at.getWorld().getName()) + " " + at.getX() + "," + at.getY() + ","
                + at.getZ();
    }

    // Server

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        // Builds a fresh list on each call, in lower-case name order. Bukkit documents its result
        // as a view of the online players.
        List<StandInPlayer> online = new ArrayList<>();
        for (StandInPlayer player : players.values()) {
            if (player.isOnline()) {
                online.add(player);
            }
        }
        return online;
    }

    @Override
    public StandInPlayer getPlayer(UUID id) {
        for (StandInPlayer player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player of that name (any case), else null. */
    @Override
    public StandInPlayer getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new Stranger(null, id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null ? player : new Stranger(name, StandInPlayer.offlineUuid(name));
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equalsIgnoreCase(name) ? world : null;
    }

    /** The server's logger, the root logger. */
    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean getOnlineMode() {
        // Always false, so names map to offline-mode UUIDs as in getOfflinePlayer, whereas a
        // server reports the mode it is configured with.
        return false;
    }

    @Override
    public String getVersion() {
        // A fixed string without the "(MC: ...)" part that a server's version carries, so code
        // that parses the game version from it finds none.
        return "StandIn 1.0.0";
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    // PluginManager

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Registers the listener's public @EventHandler methods that take one event. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so private or protected handlers are missed, while a
        // server also checks declared methods. A disabled plug-in may register here, whereas a
        // server throws.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new Registration(plugin, listener, method));
            }
        }
    }

    /** Passes the event to each enabled plug-in's handler that takes it; their exceptions are logged. */
    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order. EventPriority and ignoreCancelled, which a server
        // honours, are never checked.
        for (Registration registration : listeners) {
            if (!registration.plugin().isEnabled()
                    || !registration.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + registration.plugin().getName(), cause);
            }
        }
    }
}
