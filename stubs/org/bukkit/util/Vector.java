// Stand-in for Bukkit's Vector.
package org.bukkit.util;

/**
 * Immutable, unlike Bukkit's mutable Vector.
 */
public record Vector(double x, double y, double z) {
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
}
