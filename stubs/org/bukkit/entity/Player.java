// Stand-in for a Bukkit player: prints its messages and records the particles it is shown.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final PrintStream out;
    public Location location;
    public List<String> permissions = List.of();
    /** Locations seen since the last report, by particle and data. */
    public final Map<List<Object>, List<Location>> particles = new LinkedHashMap<>();

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() { return name; }
    /**
     * Derived from the name alone, unlike Bukkit, where the server supplies each player's UUID.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }

    public boolean hasPermission(String permission) {
        return permissions.contains("op") || permissions.contains(permission);
    }

    public void sendMessage(Component message) {
        out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    /**
     * Records the location count times instead of showing particles, and ignores the offsets and
     * extra.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        List<Location> seen = particles.computeIfAbsent(List.of(particle, data), k -> new ArrayList<>());
        for (int i = 0; i < count; i++) seen.add(location);
    }
}
