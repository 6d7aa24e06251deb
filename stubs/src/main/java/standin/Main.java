/*
 * Runs the stand-in server: java -jar server.jar <plugin jar> [server folder, default run] [--without <Plugin>]...
 * then reads lines from standard input until "stop" or its end:
 *   <command>                         as the console, e.g. "lb list"
 *   as <player> <command>             as that online player
 *   join <player> <x> <y> <z> [yaw pitch] | quit <player> | op <player>
 *   value <player> <placeholder> <text...>   what PlaceholderAPI answers from now on
 *   block <x> <y> <z> <MATERIAL> | break <player> <x> <y> <z>
 *   npc <id> <x> <y> <z>              a Citizens NPC named NPC<id>
 *   wait <seconds> | show
 *   tab <console|player> <typed text>  prints what pressing Tab after the text offers
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File jar = null;
        File folder = new File("run");
        List<String> without = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length) {
                without.add(args[++i]);
            } else if (jar == null) {
                jar = new File(args[i]);
            } else {
                folder = new File(args[i]);
            }
        }
        if (jar == null) {
            System.err.println("Usage: java -jar server.jar <plugin jar> [server folder] [--without <Plugin>]...");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(folder, without.toArray(new String[0]));
        server.loadPlugin(jar);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        server.stop();
        System.exit(0);
    }
}
