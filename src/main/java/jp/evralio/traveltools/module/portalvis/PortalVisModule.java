/*
 * Plugs the portal visualizer into the TravelTools module lifecycle. onEnable checks for
 * Multiverse-Portals, loads this module's config, starts the particle manager, and registers the
 * join listener, sign listener and /portalvisualizer command. The manager reads getConfig in its
 * constructor, so the config must be loaded first. reload reloads the config and replaces the
 * manager, which restarts the timer with new values and an empty opt-out set. onDisable stops the
 * timer and clears the manager.
 */
package jp.evralio.traveltools.module.portalvis;

import jp.evralio.traveltools.TravelTools;
import jp.evralio.traveltools.common.ConfigUtil;
import jp.evralio.traveltools.common.TravelToolsModule;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * ポータルビジュアライザー・モジュール。
 * Multiverse-Portals の MultiversePortalsApi を使って
 * ポータルのリージョンに基づきポータルエントランス・エリアをパーティクルで可視化する。
 *
 * 依存プラグイン: Multiverse-Portals
 */
public final class PortalVisModule implements TravelToolsModule {

    private static final String ID = "portalvis";

    private TravelTools plugin;
    private FileConfiguration moduleConfig;
    private PortalParticleManager particleManager;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void onEnable(TravelTools plugin) {
        this.plugin = plugin;

        // 依存確認: MV-Portals が存在しなければ例外を投げてモジュールを無効化
        if (Bukkit.getPluginManager().getPlugin("Multiverse-Portals") == null) {
            plugin.getLogger().warning("[portalvis] Multiverse-Portals が見つからないため、" +
                    "portalvis モジュールは無効化されます");
            // Throwing here ends onEnable before any timer, listener or command is set up.
            throw new IllegalStateException("Multiverse-Portals not found");
        }

        // 設定読み込み
        moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);

        // パーティクルマネージャー起動
        particleManager = new PortalParticleManager(this);
        particleManager.start();

        // リスナー登録
        plugin.getServer().getPluginManager().registerEvents(
                new PlayerJoinListener(this), plugin);
        // onDisable does not unregister the listeners; they check for a null manager instead.
        plugin.getServer().getPluginManager().registerEvents(
                new PortalVisSignListener(this), plugin);

        // コマンド登録
        PortalVisualizerCommand commandExecutor = new PortalVisualizerCommand(this);
        PluginCommand cmd = plugin.getCommand("portalvisualizer");
        if (cmd != null) {
            cmd.setExecutor(commandExecutor);
            cmd.setTabCompleter(commandExecutor);
        } else {
            plugin.getLogger().warning("[portalvis] /portalvisualizer が plugin.yml に登録されていません");
        }

        plugin.getLogger().info("[portalvis] Multiverse-Portals 連携を初期化しました");
    }

    @Override
    public void onDisable(TravelTools plugin) {
        if (particleManager != null) {
            particleManager.stop();
            particleManager = null;
        }
    }

    public void reload() {
        moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);
        // After onDisable the manager is null, so reload then only refreshes the config.
        if (particleManager != null) {
            particleManager.stop();
            particleManager = new PortalParticleManager(this);
            particleManager.start();
        }
    }

    public PortalParticleManager getParticleManager() { return particleManager; }
    public FileConfiguration getConfig() { return moduleConfig; }
    public TravelTools getPlugin() { return plugin; }
}
