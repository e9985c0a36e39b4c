// Stand-in for Bukkit's Particle with the dust options.
package org.bukkit;

public enum Particle {
    DUST;

    public record DustOptions(Color color, float size) {}
}
