/*
 * Applies the configured default visibility when a player joins. If default-enabled is false, the
 * player's UUID goes into the particle manager's opt-out set. Otherwise an earlier toggle for that
 * UUID is left as it was, because nothing is changed.
 */
package jp.evralio.traveltools.module.portalvis;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * プレイヤー参加時にデフォルト設定を適用する。
 * default-enabled: false の場合、参加時に OFF を適用する。
 */
public class PlayerJoinListener implements Listener {

    private final PortalVisModule module;

    public PlayerJoinListener(PortalVisModule module) {
        this.module = module;
    }

    // ==================== イベントハンドラー ====================

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        PortalParticleManager manager = module.getParticleManager();
        // The manager is null before onEnable creates it and after onDisable clears it.
        if (manager == null) return;
        // default-enabled=false の場合、再ログイン時にデフォルトOFFを適用
        if (!manager.isDefaultEnabled()) {
            manager.setPlayerEnabled(event.getPlayer().getUniqueId(), false);
        }
    }
}
