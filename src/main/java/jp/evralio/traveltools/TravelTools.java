/*
 * Starts the plug-in's feature modules on enable and stops them on disable. Only PortalVisModule
 * is started. enableModule adds a module to modules only after its onEnable returns, so onDisable
 * reaches only the modules that started.
 */
package jp.evralio.traveltools;

import java.util.ArrayList;
import java.util.List;

import jp.evralio.traveltools.common.TravelToolsModule;
import jp.evralio.traveltools.module.portalvis.PortalVisModule;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * TravelTools プラグイン本体。各モジュールを有効化・無効化する。
 */
public final class TravelTools extends JavaPlugin {

    /** 有効化に成功したモジュール */
    private final List<TravelToolsModule> modules = new ArrayList<>();

    // ==================== 有効化・無効化 ====================

    @Override
    public void onEnable() {
        enableModule(new PortalVisModule());
    }

    @Override
    public void onDisable() {
        for (TravelToolsModule module : modules) {
            module.onDisable(this);
        }
        // Emptied so that a later onEnable on the same instance does not disable a module twice.
        modules.clear();
    }

    private void enableModule(TravelToolsModule module) {
        try {
            module.onEnable(this);
            modules.add(module);
        } catch (Exception e) {
            // 有効化に失敗したモジュールは無効のまま、プラグイン自体は動作を続ける
            getLogger().warning("[" + module.getId() + "] モジュールを無効化しました: " + e.getMessage());
        }
    }
}
