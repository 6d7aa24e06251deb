/* Stand-in for a command sender: keeps and prints every message it receives; only ops have permissions. */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public abstract class StandInSender implements CommandSender {
    private final String name;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean op;

    protected StandInSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println(name + ": " + message);
    }

    /** Every message received so far, in order (thread-safe). */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }
}
