// Stand-in for a Bukkit world: its name and the blocks placed in it, keyed "x y z".
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final String name;
    public final Map<String, Block> blocks = new HashMap<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }
}
