package jp.evralio.traveltools.module.portalvis;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * [PortalVis] 看板の右クリックで可視化のON/OFFを切り替える。
 */
public final class PortalVisSignListener implements Listener {

    public static final String SIGN_TAG = "[PortalVis]";

    private static final Component HEADER = Component.text(SIGN_TAG, NamedTextColor.LIGHT_PURPLE);

    private final PortalVisModule module;

    public PortalVisSignListener(PortalVisModule module) {
        this.module = module;
    }

    // ==================== 看板設置 ====================

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        Component line0 = event.line(0);
        if (line0 == null) return;

        // Plain-text serialization drops color and formatting, so a line typed as [portalvis] or
        // with surrounding spaces still matches.
        String plain = PlainTextComponentSerializer.plainText().serialize(line0).trim();
        if (!plain.equalsIgnoreCase(SIGN_TAG)) return;

        event.line(0, HEADER);
        event.line(1, Component.text("右クリックで", NamedTextColor.GRAY));
        event.line(2, Component.text("可視化ON/OFF", NamedTextColor.GRAY));
    }

    // ==================== 右クリック操作 ====================

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Left clicks, clicks in the air and the off-hand copy of a click are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        // A clicked block whose state is not a sign ends here.
        if (!(block.getState() instanceof Sign sign)) return;

        // Only the front side is read, so a tag written only on the back does not toggle anything.
        Component line0 = sign.getSide(Side.FRONT).line(0);
        String plain = PlainTextComponentSerializer.plainText().serialize(line0).trim();
        if (!plain.equalsIgnoreCase(SIGN_TAG)) return;

        Player player = event.getPlayer();
        if (!player.hasPermission("portalvisualizer.use")) {
            player.sendMessage(Component.text("権限がありません。", NamedTextColor.RED));
            // The click is cancelled for denied and unavailable cases too, so a tag-sign click is
            // not processed further as a normal block interaction.
            event.setCancelled(true);
            return;
        }

        PortalParticleManager manager = module.getParticleManager();
        if (manager == null) {
            event.setCancelled(true);
            return;
        }

        manager.togglePlayer(player.getUniqueId());
        // The state is read back after toggling, so the message shows the new value.
        player.sendMessage(stateMessage(manager.isEnabled(player.getUniqueId())));
        event.setCancelled(true);
    }

    /** 看板と /portalvisualizer が返す ON/OFF メッセージ */
    static Component stateMessage(boolean enabled) {
        return Component.text("[PortalVisualizer] ", NamedTextColor.GOLD)
                .append(Component.text("ポータル可視化: ", NamedTextColor.WHITE))
                .append(enabled
                        ? Component.text("ON", NamedTextColor.GREEN)
                        : Component.text("OFF", NamedTextColor.RED));
    }
}
