// Stand-in for Bukkit's JavaPlugin: the server sets its name, data folder, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
    public String name;
    public File dataFolder;
    public Logger logger;
    public final Map<String, PluginCommand> commands = new HashMap<>();

    public String getName() { return name; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return Bukkit.getServer(); }
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public File getDataFolder() { return dataFolder; }

    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        // Returns silently, while Bukkit logs a warning that the file already exists.
        if (file.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("no bundled resource " + path);
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Bukkit logs a failed copy instead of throwing.
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {}
    public void onDisable() {}
}
