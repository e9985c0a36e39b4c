// Stand-in for a Bukkit block: an air block has no state.
package org.bukkit.block;

public record Block(BlockState state) {
    public BlockState getState() { return state; }
}
