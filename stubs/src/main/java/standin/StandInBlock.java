/*
 * Stand-in for a server's block: a view of one position of the stand-in world. getState gives a snapshot
 * (a Sign for sign types, a Skull for head and skull types) that update writes back.
 */
package standin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.cell(x, y, z).type();
    }

    @Override
    public BlockState getState() {
        StandInWorld.Cell cell = world.cell(x, y, z);
        String type = cell.type().name();
        if (type.contains("SIGN")) {
            return new SignState(this, cell);
        }
        if (type.contains("HEAD") || type.contains("SKULL")) {
            return new SkullState(this, cell);
        }
        return new State(this, cell);
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new StandInBlock(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    /** A snapshot of a block's type, sign lines and head owner. */
    public static class State implements BlockState {
        private final StandInBlock block;
        private final Material type;
        protected final String[] lines;
        protected OfflinePlayer owner;

        State(StandInBlock block, StandInWorld.Cell cell) {
            this.block = block;
            this.type = cell.type();
            this.lines = cell.lines().clone();
            this.owner = cell.owner();
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public boolean update() {
            return update(false, true);
        }

        /** Writes the snapshot back; fails if the block changed type meanwhile, unless forced. */
        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            // applyPhysics is ignored in this stub; on a server, true also applies physics to the
            // neighbouring blocks.
            if (!force && block.getType() != type) {
                return false;
            }
            block.world.put(block.x, block.y, block.z, new StandInWorld.Cell(type, lines.clone(), owner));
            return true;
        }
    }

    public static class SignState extends State implements Sign {
        SignState(StandInBlock block, StandInWorld.Cell cell) {
            super(block, cell);
        }

        @Override
        public void setLine(int index, String line) {
            lines[index] = line;
        }

        @Override
        public String getLine(int index) {
            return lines[index];
        }
    }

    public static class SkullState extends State implements Skull {
        SkullState(StandInBlock block, StandInWorld.Cell cell) {
            super(block, cell);
        }

        @Override
        public void setOwningPlayer(OfflinePlayer player) {
            owner = player;
        }

        @Override
        public OfflinePlayer getOwningPlayer() {
            return owner;
        }

        @Override
        public boolean setOwner(String name) {
            // Accepts any name, returns true every time and clears the owner on null. A server's
            // skull returns false for a name it cannot turn into a profile.
            owner = name == null ? null : Bukkit.getOfflinePlayer(name);
            return true;
        }
    }
}
