// Stand-in for Bukkit's YamlConfiguration, parsed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Unreadable files throw UncheckedIOException here, while Bukkit logs the error and returns an
 * empty configuration.
 */
public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> map) { super(map == null ? Map.of() : map); }

    public static YamlConfiguration loadConfiguration(File file) {
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return new YamlConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
