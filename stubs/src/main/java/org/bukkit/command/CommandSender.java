/* Stand-in for the Bukkit API's CommandSender (isOp and hasPermission come from its parents there). */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
