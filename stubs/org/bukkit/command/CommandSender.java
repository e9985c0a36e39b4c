// Stand-in for Bukkit's CommandSender.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/**
 * Declares only the name, a permission check and Component messaging, and does not extend
 * Permissible as Bukkit's CommandSender does.
 */
public interface CommandSender {
    String getName();
    boolean hasPermission(String permission);
    void sendMessage(Component message);
}
