// Stand-in for Bukkit's ConfigurationSection: a map parsed by SnakeYAML, read by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<?, ?> map;

    public ConfigurationSection(Map<?, ?> map) { this.map = map; }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> m ? m.get(key) : null;
        return value;
    }

    private <T> T get(String path, Class<T> type, T def) {
        Object value = get(path);
        return type.isInstance(value) ? type.cast(value) : def;
    }

    /**
     * Only an Integer value counts here. Bukkit also converts other numbers, such as 2.5.
     */
    public int getInt(String path, int def) { return get(path, Integer.class, def); }
    public double getDouble(String path, double def) { return get(path, Number.class, def).doubleValue(); }
    public String getString(String path, String def) { return get(path, String.class, def); }
    public boolean getBoolean(String path, boolean def) { return get(path, Boolean.class, def); }
    public boolean contains(String path) { return get(path) != null; }

    /**
     * deep is ignored and nested keys are never listed, unlike Bukkit.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.keySet().forEach(k -> keys.add(String.valueOf(k)));
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection(m) : null;
    }
}
