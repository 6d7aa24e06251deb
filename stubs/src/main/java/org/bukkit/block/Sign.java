/* Stand-in for the Bukkit API's Sign state: four lines of text. */
package org.bukkit.block;

public interface Sign extends BlockState {
    @Deprecated
    void setLine(int index, String line);

    @Deprecated
    String getLine(int index);
}
