/*
 * Reads a module's YAML settings from the plug-in's data folder. When no file is there yet, it
 * first copies the default that is packaged with the plug-in.
 */
package jp.evralio.traveltools.common;

import java.io.File;

import jp.evralio.traveltools.TravelTools;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * モジュール設定ファイルの読み込み。
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    /**
     * データフォルダの modules/&lt;id&gt;.yml を読み込む。
     * ファイルがなければ同梱のデフォルト設定をコピーしてから読み込む。
     */
    public static FileConfiguration loadModuleConfig(TravelTools plugin, String id) {
        String path = "modules/" + id + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            // false keeps any file that already exists. Bukkit throws IllegalArgumentException if
            // the jar has no resource at this path.
            plugin.saveResource(path, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }
}
