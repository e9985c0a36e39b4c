// Stand-in for Bukkit's SignChangeEvent: the four lines being written to a sign.
package org.bukkit.event.block;

import net.kyori.adventure.text.Component;

public record SignChangeEvent(Component[] lines) {
    public Component line(int index) { return lines[index]; }
    public void line(int index, Component line) { lines[index] = line; }
}
