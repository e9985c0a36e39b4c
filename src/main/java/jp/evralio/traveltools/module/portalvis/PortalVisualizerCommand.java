/*
 * Handles /portalvisualizer and its tab completion against the module's current particle manager.
 * onCommand checks in a fixed order: first that the module is enabled, then that the subcommand is
 * known (no argument means toggle), then permission. So an unknown word gets the usage line even
 * from a sender without permission. toggle, on and off change only the calling player's state and
 * answer with the state read back from the manager. info and reload also work from the console.
 */
package jp.evralio.traveltools.module.portalvis;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.mvplugins.multiverse.portals.MVPortal;
import org.mvplugins.multiverse.portals.utils.PortalManager;

/**
 * /portalvisualizer [toggle|on|off|info|reload]
 * 可視化の切り替え、情報表示、設定の再読み込みを行う。
 */
public final class PortalVisualizerCommand implements CommandExecutor, TabCompleter {

    /**
     * This order sets both the usage text and the order of the tab suggestions.
     */
    private static final List<String> SUBCOMMANDS = List.of("toggle", "on", "off", "info", "reload");

    private final PortalVisModule module;

    public PortalVisualizerCommand(PortalVisModule module) {
        this.module = module;
    }

    // ==================== コマンド実行 ====================

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        PortalParticleManager manager = module.getParticleManager();
        // モジュール無効化後は manager が null
        if (manager == null) {
            sender.sendMessage(Component.text("portalvis モジュールは無効です。", NamedTextColor.RED));
            return true;
        }

        // Lowercased with Locale.ROOT so that TOGGLE matches toggle whatever the server's default
        // locale is.
        String sub = args.length == 0 ? "toggle" : args[0].toLowerCase(Locale.ROOT);
        if (!SUBCOMMANDS.contains(sub)) {
            sender.sendMessage(Component.text("使い方: /" + label + " [" + String.join("|", SUBCOMMANDS) + "]", NamedTextColor.RED));
            return true;
        }
        if (!sender.hasPermission(permission(sub))) {
            sender.sendMessage(Component.text("権限がありません。", NamedTextColor.RED));
            return true;
        }

        switch (sub) {
            case "info" -> sendInfo(sender, manager);
            case "reload" -> {
                module.reload();
                sender.sendMessage(Component.text("[PortalVisualizer] 設定を再読み込みしました。", NamedTextColor.GREEN));
            }
            // Only toggle, on and off reach this branch, because every other value was handled or
            // rejected above.
            default -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(Component.text("このコマンドはプレイヤーのみ実行できます。", NamedTextColor.RED));
                    return true;
                }
                UUID playerId = player.getUniqueId();
                if (sub.equals("toggle")) {
                    manager.togglePlayer(playerId);
                } else {
                    manager.setPlayerEnabled(playerId, sub.equals("on"));
                }
                // The state is read back rather than assumed, so the reply shows what the manager
                // actually holds.
                player.sendMessage(PortalVisSignListener.stateMessage(manager.isEnabled(playerId)));
            }
        }
        return true;
    }

    private void sendInfo(CommandSender sender, PortalParticleManager manager) {
        sender.sendMessage(Component.text("[PortalVisualizer] 描画モード: " + manager.getRenderMode(), NamedTextColor.GOLD));
        if (sender instanceof Player player) {
            sender.sendMessage(PortalVisSignListener.stateMessage(manager.isEnabled(player.getUniqueId())));
        }
        // The mode and the player's own state have already been sent, so only the portal list is
        // lost when this is null.
        PortalManager portalManager = manager.getPortalManagerForInfo();
        if (portalManager == null) {
            sender.sendMessage(Component.text("Multiverse-Portals に接続できません。", NamedTextColor.RED));
            return;
        }
        // Names keep the order that getAllPortals returns. With no portals this prints the count 0
        // and nothing after the colon.
        List<String> names = portalManager.getAllPortals().stream().map(MVPortal::getName).toList();
        sender.sendMessage(Component.text("ポータル (" + names.size() + "): " + String.join(", ", names), NamedTextColor.WHITE));
    }

    // ==================== タブ補完 ====================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. A space typed after it makes two arguments, which
        // gives no suggestions.
        if (args.length != 1) return List.of();
        // The typed text is matched as a prefix in lower case, so O offers on and off. Subcommands
        // the sender may not run are left out.
        String typed = args[0].toLowerCase(Locale.ROOT);
        return SUBCOMMANDS.stream()
                .filter(sub -> sub.startsWith(typed) && sender.hasPermission(permission(sub)))
                .toList();
    }

    /**
     * onCommand and onTabComplete share this check, so the suggestions always match what will be
     * allowed.
     */
    private static String permission(String sub) {
        return sub.equals("reload") ? "portalvisualizer.admin" : "portalvisualizer.use";
    }
}
