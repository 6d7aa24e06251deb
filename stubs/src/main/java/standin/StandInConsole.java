/* Stand-in for the server console, named CONSOLE, which has every permission. */
package standin;

import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole extends StandInSender implements ConsoleCommandSender {
    public StandInConsole() {
        super("CONSOLE", true);
    }
}
