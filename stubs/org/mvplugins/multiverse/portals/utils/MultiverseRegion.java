// Stand-in for a Multiverse-Portals region: a world and its minimum and maximum block points.
package org.mvplugins.multiverse.portals.utils;

import org.bukkit.World;
import org.bukkit.util.Vector;

public record MultiverseRegion(World world, Vector min, Vector max) {
    public World getWorld() { return world; }
    public Vector getMinimumPoint() { return min; }
    public Vector getMaximumPoint() { return max; }
}
