// Stand-in for Bukkit's SignSide: four lines.
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

public record SignSide(Component[] lines) {
    public Component line(int index) { return lines[index]; }
}
