/*
 * Executes and tab-completes /leaderboard for holders of lleaderboard.admin. onCommand checks the
 * permission, then dispatches on the case-insensitive first argument to one handler per
 * subcommand. Each handler validates argument count and numbers, looks boards up by name through
 * LeaderBoardManager, and changes a board, the sign manager or a hook provider, calling save()
 * after changes to holograms or NPC links. Every reply is a ConfigManager message with tokens such
 * as %name% or %rank% replaced. onTabComplete applies the same permission check and offers the
 * same subcommand tree position by position.
 */
package me.zenretor.leaderboards.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.config.ConfigManager;
import me.zenretor.leaderboards.hooks.hologram.HologramProvider;
import me.zenretor.leaderboards.leaderboard.LeaderBoard;
import me.zenretor.leaderboards.leaderboard.SortOrder;
import me.zenretor.leaderboards.sign.LeaderBoardSign;
import me.zenretor.leaderboards.util.ColorUtil;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles administrative command executions, argument parsing, and Tab Completion for /leaderboard.
 */
public class LeaderBoardCommand implements CommandExecutor, TabCompleter {

    /**
     * Managers are fetched through the plugin on every call instead of being cached in this class.
     */
    private final LLeaderBoardPlugin plugin;

    public LeaderBoardCommand(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // Checked before anything else, so even help requires the admin permission.
        if (!sender.hasPermission("lleaderboard.admin")) {
            sender.sendMessage(cfg.getMessage("no-permission"));
            return true;
        }

        // No arguments, or "help" in any case, prints the configured help lines.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Lowercased so "CREATE" matches; delete/remove and hologram/holo are aliases for the same
        // handler.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "create":
                handleCreate(sender, args);
                break;
            case "delete":
            case "remove":
                handleDelete(sender, args);
                break;
            case "list":
                handleList(sender);
                break;
            case "update":
                handleUpdate(sender, args);
                break;
            case "hologram":
            case "holo":
                handleHologram(sender, args);
                break;
            case "npc":
                handleNPC(sender, args);
                break;
            case "sign":
                handleSign(sender, args);
                break;
            case "reload":
                handleReload(sender);
                break;
            default:
                sender.sendMessage(cfg.getMessage("unknown-command"));
                break;
        }

        // Always true, so Bukkit never prints its own usage text; every error is reported through
        // config messages instead.
        return true;
    }

    private void sendHelp(CommandSender sender) {
        // Sends each configured help entry as its own chat message, in list order.
        for (String line : plugin.getConfigManager().getMessageList("help")) {
            sender.sendMessage(line);
        }
    }

    /**
     * Expects create <name> <placeholder> <ASC|DESC> [interval]; args[0] is "create", so at least
     * four elements are required.
     */
    private void handleCreate(CommandSender sender, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        if (args.length < 4) {
            sender.sendMessage(cfg.getMessage("usage-create"));
            return;
        }

        String name = args[1];
        String placeholder = args[2];
        String orderRaw = args[3].toUpperCase();
        // The explicit comparison means valueOf below only ever receives ASC or DESC; input is
        // uppercased first, so "desc" is accepted.
        if (!orderRaw.equals("ASC") && !orderRaw.equals("DESC")) {
            sender.sendMessage(cfg.getMessage("invalid-order"));
            return;
        }

        SortOrder order = SortOrder.valueOf(orderRaw);
        // Trace: "create kills %x% DESC" keeps 60, "create kills %x% DESC 120" gives 120, and
        // "create kills %x% DESC abc" aborts with invalid-number.
        int interval = 60; // default interval value

        if (args.length >= 5) {
            try {
                interval = Integer.parseInt(args[4]);
            } catch (NumberFormatException e) {
                sender.sendMessage(cfg.getMessage("invalid-number"));
                return;
            }
        }

        // An existing board with this name stops creation with lb-already-exists before the
        // manager is asked to create anything.
        if (plugin.getLeaderBoardManager().getLeaderBoard(name) != null) {
            sender.sendMessage(cfg.getMessage("lb-already-exists").replace("%name%", name));
            return;
        }

        boolean created = plugin.getLeaderBoardManager().createLeaderBoard(name, placeholder, order, interval);
        if (created) {
            sender.sendMessage(cfg.getMessage("lb-created")
                    .replace("%name%", name)
                    .replace("%placeholder%", placeholder)
                    .replace("%order%", order.name())
                    .replace("%interval%", String.valueOf(interval)));
        }
    }

    private void handleDelete(CommandSender sender, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        // Expects delete <name>; the manager's boolean result picks between the deleted and
        // not-found replies.
        if (args.length < 2) {
            sender.sendMessage(cfg.getMessage("usage-delete"));
            return;
        }

        String name = args[1];
        boolean deleted = plugin.getLeaderBoardManager().deleteLeaderBoard(name);
        if (deleted) {
            sender.sendMessage(cfg.getMessage("lb-deleted").replace("%name%", name));
        } else {
            sender.sendMessage(cfg.getMessage("lb-not-found").replace("%name%", name));
        }
    }

    private void handleList(CommandSender sender) {
        ConfigManager cfg = plugin.getConfigManager();
        Collection<LeaderBoard> lbs = plugin.getLeaderBoardManager().getLeaderBoards();

        // The header with the count is always sent first, so an empty set shows a count of 0
        // followed by the empty message.
        sender.sendMessage(cfg.getMessage("lb-list-header").replace("%count%", String.valueOf(lbs.size())));
        if (lbs.isEmpty()) {
            sender.sendMessage(cfg.getMessage("lb-list-empty"));
            return;
        }

        for (LeaderBoard lb : lbs) {
            // One colorized line per board showing its name, placeholder, sort order, interval in
            // seconds, hologram count and linked NPC count.
            sender.sendMessage(ColorUtil.colorize(" &8» &e" + lb.getName() + " &7- &b" + lb.getPlaceholder() + 
                " &8[&a" + lb.getSortOrder().name() + "&8, &f" + lb.getUpdateIntervalSeconds() + "s&8] &7Hologram: &a" + lb.getHolograms().size() + 
                " &7NPC: &a" + lb.getLinkedNpcs().size()));
        }
    }

    private void handleUpdate(CommandSender sender, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        // With a name, only that board is refreshed after a lookup; without one, every board is.
        // Both pass true, as the scheduled scans do.
        if (args.length >= 2) {
            String name = args[1];
            LeaderBoard lb = plugin.getLeaderBoardManager().getLeaderBoard(name);
            if (lb == null) {
                sender.sendMessage(cfg.getMessage("lb-not-found").replace("%name%", name));
                return;
            }
            plugin.getLeaderBoardManager().updateLeaderBoard(lb, true);
            sender.sendMessage(cfg.getMessage("lb-updated").replace("%name%", name));
        } else {
            plugin.getLeaderBoardManager().updateAll(true);
            sender.sendMessage(cfg.getMessage("lb-all-updated"));
        }
    }

    private void handleHologram(CommandSender sender, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        // Player-only because the hologram is placed at the sender's own location; this is checked
        // before the provider and the arguments.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.getMessage("player-only"));
            return;
        }

        // A null primary provider means no hologram plugin is hooked, so no action is attempted.
        HologramProvider holoProvider = plugin.getHookManager().getPrimaryHologramProvider();
        if (holoProvider == null) {
            sender.sendMessage(cfg.getMessage("hologram-provider-not-found"));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(cfg.getMessage("usage-hologram"));
            return;
        }

        String action = args[1].toLowerCase();

        if (action.equals("create")) {
            if (args.length < 4) {
                sender.sendMessage(cfg.getMessage("usage-hologram-create"));
                return;
            }
            String lbName = args[2];
            String holoName = args[3];
            // An unparsable fifth argument is ignored and the default stands: "holo create kills
            // top abc" builds 10 lines.
            int count = 10; // default lines
            if (args.length >= 5) {
                try {
                    count = Integer.parseInt(args[4]);
                } catch (NumberFormatException ignored) {
                }
            }

            LeaderBoard lb = plugin.getLeaderBoardManager().getLeaderBoard(lbName);
            if (lb == null) {
                sender.sendMessage(cfg.getMessage("lb-not-found").replace("%name%", lbName));
                return;
            }

            Location loc = player.getLocation();

            // Run hologram creation
            List<String> lines = plugin.getLeaderBoardManager().generateHologramLines(lb, count);
            // Lines are generated first, then handed to the provider with the line count and
            // location to create or update the hologram named holoName.
            holoProvider.createOrUpdateHologram(lb, holoName, loc, count, lines);

            // Save association dynamically to leaderboard config
            lb.addHologram(holoName);
            // The name is added to the board's hologram list, and save() is called right after
            // that change.
            plugin.getLeaderBoardManager().save();

            sender.sendMessage(cfg.getMessage("hologram-created")
                    .replace("%lb%", lb.getName())
                    .replace("%holo%", holoName));

        } else if (action.equals("remove") || action.equals("delete")) {
            if (args.length < 3) {
                sender.sendMessage(cfg.getMessage("usage-hologram-remove"));
                return;
            }
            String holoName = args[2];

            // Delete via provider
            holoProvider.deleteHologram(holoName);

            // Remove from config storage of all linked leaderboards
            for (LeaderBoard lb : plugin.getLeaderBoardManager().getLeaderBoards()) {
                // The remove form takes no board name, so every board is asked to drop the
                // hologram name.
                lb.removeHologram(holoName);
            }
            plugin.getLeaderBoardManager().save();

            sender.sendMessage(cfg.getMessage("hologram-deleted").replace("%holo%", holoName));
        }
    }

    private void handleNPC(CommandSender sender, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        // The provider check comes before argument checks, so without an NPC plugin no usage text
        // is shown.
        if (!plugin.getHookManager().hasNpcProvider()) {
            sender.sendMessage(cfg.getMessage("npc-provider-not-found"));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(cfg.getMessage("usage-npc"));
            return;
        }

        String action = args[1].toLowerCase();

        if (action.equals("set")) {
            // /leaderboard npc set <name> <rank> [id]
            if (args.length < 4) {
                sender.sendMessage(cfg.getMessage("usage-npc-set"));
                return;
            }
            String lbName = args[2];
            LeaderBoard lb = plugin.getLeaderBoardManager().getLeaderBoard(lbName);
            if (lb == null) {
                sender.sendMessage(cfg.getMessage("lb-not-found").replace("%name%", lbName));
                return;
            }

            int rank;
            String npcId;

            // Exactly four arguments means the NPC is whichever one the player is targeting; five
            // or more means rank and id are both given.
            if (args.length == 4) {
                // Try finding NPC under player's crosshair
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(cfg.getMessage("player-only"));
                    return;
                }

                try {
                    rank = Integer.parseInt(args[3]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(cfg.getMessage("invalid-number"));
                    return;
                }

                npcId = plugin.getHookManager().findTargetedNPC(player);
                if (npcId == null) {
                    sender.sendMessage(cfg.getMessage("npc-target-not-found"));
                    return;
                }

            } else {
                // Rank and NPC ID may be given in either order
                try {
                    // Rank and id may come in either order. "npc set kills 1 42" gives rank 1 and
                    // id "42". "npc set kills abc 3" fails the first parse and gives rank 3 and id
                    // "abc". When both parse, the first number wins. When neither parses,
                    // invalid-number is sent.
                    rank = Integer.parseInt(args[3]);
                    npcId = args[4];
                } catch (NumberFormatException e) {
                    try {
                        rank = Integer.parseInt(args[4]);
                        npcId = args[3];
                    } catch (NumberFormatException ex) {
                        sender.sendMessage(cfg.getMessage("invalid-number"));
                        return;
                    }
                }
            }

            // Verify NPC exists across all active compatible NPC providers
            if (!plugin.getHookManager().npcExistsAcrossProviders(npcId)) {
                // The id must be known to at least one hooked NPC provider before it is linked to
                // the rank.
                sender.sendMessage(cfg.getMessage("npc-not-found").replace("%npcid%", npcId));
                return;
            }

            // Mount mapping
            lb.linkNpc(rank, npcId);
            // The link is saved first, then this board's displays are refreshed at once instead of
            // waiting for the next scan.
            plugin.getLeaderBoardManager().save();

            // Refresh this leaderboard's displays right now
            plugin.getLeaderBoardManager().refreshDisplays(lb);

            sender.sendMessage(cfg.getMessage("npc-set")
                    .replace("%rank%", String.valueOf(rank))
                    .replace("%npcid%", npcId)
                    .replace("%lb%", lb.getName()));

        } else if (action.equals("remove") || action.equals("unlink")) {
            // /leaderboard npc remove [id]
            String npcId;

            // An explicit id needs no player, so the console can unlink by id; only the targeting
            // fallback requires a player.
            if (args.length >= 3) {
                npcId = args[2];
            } else {
                // Use player's target NPC
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(cfg.getMessage("player-only"));
                    return;
                }

                npcId = plugin.getHookManager().findTargetedNPC(player);
                if (npcId == null) {
                    sender.sendMessage(cfg.getMessage("npc-target-not-found"));
                    return;
                }
            }

            // Unlink from every leaderboard
            for (LeaderBoard lb : plugin.getLeaderBoardManager().getLeaderBoards()) {
                // The id is removed from every board, whichever rank it was linked to.
                lb.unlinkNpc(npcId);
            }
            plugin.getLeaderBoardManager().save();

            sender.sendMessage(cfg.getMessage("npc-unlinked").replace("%npcid%", npcId));
        }
    }

    private void handleSign(CommandSender sender, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.getMessage("player-only"));
            return;
        }

        if (args.length < 2) {
            player.sendMessage(cfg.getMessage("usage-sign"));
            return;
        }

        String action = args[1].toLowerCase();
        // Resolved once before branching; null when no block lies within 5 blocks of the player's
        // view.
        Block targetBlock = player.getTargetBlockExact(5);

        if (action.equals("set")) {
            // /leaderboard sign set <name> <rank>
            if (args.length < 4) {
                player.sendMessage(cfg.getMessage("usage-sign-set"));
                return;
            }
            String lbName = args[2];
            int rank;
            try {
                rank = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                player.sendMessage(cfg.getMessage("invalid-number"));
                return;
            }

            LeaderBoard lb = plugin.getLeaderBoardManager().getLeaderBoard(lbName);
            if (lb == null) {
                player.sendMessage(cfg.getMessage("lb-not-found").replace("%name%", lbName));
                return;
            }

            // The board lookup happens before the block check, so an unknown board name is
            // reported even when no sign is targeted.
            if (targetBlock == null || !(targetBlock.getState() instanceof Sign)) {
                player.sendMessage(cfg.getMessage("sign-target-not-found"));
                return;
            }

            // The sign is keyed by its block location and stores the board name and rank;
            // SignManager takes over from here.
            LeaderBoardSign sign = new LeaderBoardSign(targetBlock.getLocation(), lb.getName(), rank);
            plugin.getSignManager().addSign(sign);

            player.sendMessage(cfg.getMessage("sign-linked")
                    .replace("%lb%", lb.getName())
                    .replace("%rank%", String.valueOf(rank)));

        } else if (action.equals("remove")) {
            // /leaderboard sign remove
            if (targetBlock == null || !(targetBlock.getState() instanceof Sign)) {
                player.sendMessage(cfg.getMessage("sign-target-not-found"));
                return;
            }

            // Matched by block location only; false means the sign was never linked.
            boolean removed = plugin.getSignManager().removeSign(targetBlock.getLocation());
            if (removed) {
                player.sendMessage(cfg.getMessage("sign-unlinked"));
            } else {
                player.sendMessage(cfg.getMessage("sign-not-linked"));
            }
        }
    }

    /**
     * Config is reloaded first, then boards, signs and hooks, then a full update runs. The
     * background timer is not rescheduled here, so it keeps the interval read at enable.
     */
    private void handleReload(CommandSender sender) {
        plugin.getConfigManager().load();
        plugin.getLeaderBoardManager().load();
        plugin.getSignManager().load();
        plugin.getHookManager().registerHooks();
        plugin.getLeaderBoardManager().updateAll(true);
        sender.sendMessage(plugin.getConfigManager().getMessage("reload-success"));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Returns no suggestions without the same permission that onCommand requires.
        if (!sender.hasPermission("lleaderboard.admin")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            // Only the primary names are offered; the aliases remove and holo are accepted by
            // onCommand but not suggested.
            List<String> subs = Arrays.asList("help", "create", "delete", "list", "update", "hologram", "npc", "sign", "reload");
            return filterTab(subs, args[0]);
        } else if (args.length == 2) {
            // At the second position, delete and update complete to the names of the current
            // boards.
            if (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("update")) {
                List<String> names = plugin.getLeaderBoardManager().getLeaderBoards().stream()
                        .map(LeaderBoard::getName)
                        .collect(Collectors.toList());
                return filterTab(names, args[1]);
            } else if (args[0].equalsIgnoreCase("hologram") || args[0].equalsIgnoreCase("holo")) {
                return filterTab(Arrays.asList("create", "remove"), args[1]);
            } else if (args[0].equalsIgnoreCase("npc")) {
                return filterTab(Arrays.asList("set", "remove"), args[1]);
            } else if (args[0].equalsIgnoreCase("sign")) {
                return filterTab(Arrays.asList("set", "remove"), args[1]);
            }
        } else if (args.length == 3) {
            // At the third position, the set/create forms complete to board names, since that
            // argument is a board name in each.
            if (args[0].equalsIgnoreCase("hologram") && args[1].equalsIgnoreCase("create")) {
                List<String> names = plugin.getLeaderBoardManager().getLeaderBoards().stream()
                        .map(LeaderBoard::getName)
                        .collect(Collectors.toList());
                return filterTab(names, args[2]);
            } else if (args[0].equalsIgnoreCase("npc") && args[1].equalsIgnoreCase("set")) {
                List<String> names = plugin.getLeaderBoardManager().getLeaderBoards().stream()
                        .map(LeaderBoard::getName)
                        .collect(Collectors.toList());
                return filterTab(names, args[2]);
            } else if (args[0].equalsIgnoreCase("sign") && args[1].equalsIgnoreCase("set")) {
                List<String> names = plugin.getLeaderBoardManager().getLeaderBoards().stream()
                        .map(LeaderBoard::getName)
                        .collect(Collectors.toList());
                return filterTab(names, args[2]);
            }
        } else if (args.length == 4) {
            if (args[0].equalsIgnoreCase("create")) {
                // The fourth argument of create is the sort order, suggested in uppercase with
                // DESC first.
                return filterTab(Arrays.asList("DESC", "ASC"), args[3]);
            }
        }

        // Any other position, including five or more arguments, gets no suggestions.
        return Collections.emptyList();
    }

    /**
     * Filters autocomplete entries based on prefix inputs.
     */
    private List<String> filterTab(List<String> list, String input) {
        // Case-insensitive prefix match: "Cr" keeps "create", and "s" keeps only "sign" among the
        // top-level subcommands.
        String lower = input.toLowerCase();
        return list.stream()
                .filter(s -> s.toLowerCase().startsWith(lower))
                .collect(Collectors.toList());
    }
}
