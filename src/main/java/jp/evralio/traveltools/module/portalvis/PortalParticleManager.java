/*
 * Draws each Multiverse-Portals portal region as DUST particles, sent only to online players who
 * have not opted out and who are within view distance of the region's center. loadConfig reads
 * interval, distance, spacing, mode and colors once, in the constructor. start schedules
 * renderAllPortals, which looks up the portal list on every run, filters players once, and hands
 * each portal to renderPortal. renderPortal turns the block region into a box and dispatches to
 * the outline, corners or fill renderer, each ending in spawnParticle. disabledPlayers is the only
 * per-player state and lives only as long as this instance.
 */
package jp.evralio.traveltools.module.portalvis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.mvplugins.multiverse.portals.MVPortal;
import org.mvplugins.multiverse.portals.MultiversePortalsApi;
import org.mvplugins.multiverse.portals.PortalLocation;
import org.mvplugins.multiverse.portals.utils.MultiverseRegion;
import org.mvplugins.multiverse.portals.utils.PortalManager;

/**
 * ポータルのエリアをパーティクルで可視化する。
 * Multiverse-Portals の MultiversePortalsApi を使ってポータルのリージョンに基づき
 * エントランス・エリアを設定色の DUST パーティクルで表示する。
 */
public class PortalParticleManager {

    /**
     * Supplies config and plugin; its config must already be loaded, since the constructor calls
     * loadConfig.
     */
    private final PortalVisModule module;
    /**
     * Handle of the repeating timer; null before start and after stop.
     */
    private BukkitTask task;

    /** 無効化したプレイヤーのUUID */
    private final Set<UUID> disabledPlayers = new HashSet<>();

    // ==================== 設定値 ====================
    private int particleInterval;
    /**
     * Radius in blocks, measured from the region's center rather than its nearest face.
     */
    private double viewDistance;
    /**
     * Squared once here so renderPortal can compare squared distances without a square root.
     */
    private double viewDistanceSquared;
    /**
     * Used for any portal without its own color entry under portals.
     */
    private Particle.DustOptions defaultDustOptions;
    /**
     * Spacing in blocks between particles and the step of every render loop; zero or less falls
     * back to 0.5 so those loops advance.
     */
    private double particleDensity;
    /**
     * Any value other than corners or fill, including a misspelled one, renders as outline through
     * the switch default.
     */
    private String renderMode; // "outline", "corners", "fill"

    /** ポータル名 → 個別色 DustOptions */
    private final Map<String, Particle.DustOptions> portalDustOptions = new HashMap<>();

    public PortalParticleManager(PortalVisModule module) {
        this.module = module;
        loadConfig();
    }

    // ==================== 設定読み込み ====================

    private void loadConfig() {
        // Timer period in server ticks; the default 15 ticks is 0.75 seconds at 20 ticks per
        // second.
        particleInterval = module.getConfig().getInt("particle-interval", 15);
        viewDistance = module.getConfig().getDouble("view-distance", 30.0);
        // For the default 30 blocks this is 900.
        viewDistanceSquared = viewDistance * viewDistance;
        particleDensity = module.getConfig().getDouble("particle-density", 0.5);
        if (particleDensity <= 0) particleDensity = 0.5;
        renderMode = module.getConfig().getString("render-mode", "outline");

        // デフォルトのパーティクル色とサイズを読み込み
        int red = module.getConfig().getInt("particle-color.red", 128);
        int green = module.getConfig().getInt("particle-color.green", 0);
        int blue = module.getConfig().getInt("particle-color.blue", 255);
        float size = (float) module.getConfig().getDouble("particle-size", 1.2);
        // Each channel is clamped before Color.fromRGB, which rejects values outside 0 to 255, so
        // 300 becomes 255 and -5 becomes 0.
        defaultDustOptions = new Particle.DustOptions(
                Color.fromRGB(clamp(red), clamp(green), clamp(blue)),
                size
        );

        // ポータル別色を読み込み
        portalDustOptions.clear();
        // Keys under portals are matched exactly against MVPortal.getName() when rendering.
        ConfigurationSection portalsSection = module.getConfig().getConfigurationSection("portals");
        if (portalsSection != null) {
            for (String portalName : portalsSection.getKeys(false)) {
                ConfigurationSection ps = portalsSection.getConfigurationSection(portalName);
                // A portal section without color is skipped and keeps the default. A missing
                // channel or size falls back to the default value, so a section giving only red:
                // 255 yields (255, 0, 255) with the default colors.
                if (ps != null && ps.contains("color")) {
                    int pr = ps.getInt("color.red", red);
                    int pg = ps.getInt("color.green", green);
                    int pb = ps.getInt("color.blue", blue);
                    float pSize = (float) ps.getDouble("size", size);
                    portalDustOptions.put(portalName, new Particle.DustOptions(
                            Color.fromRGB(clamp(pr), clamp(pg), clamp(pb)),
                            pSize
                    ));
                }
            }
        }
    }

    /**
     * Limits an RGB channel to the range 0 to 255.
     */
    private int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    // ==================== スケジューラ ====================

    public void start() {
        // The first run waits 20 ticks (one second), then the task repeats every particleInterval
        // ticks on the main thread.
        task = Bukkit.getScheduler().runTaskTimer(
                module.getPlugin(),
                this::renderAllPortals,
                20L,
                particleInterval
        );
        module.getPlugin().getLogger().info(
                "[portalvis] パーティクル描画を開始しました (間隔: " + particleInterval + "tick, モード: " + renderMode + ")"
        );
    }

    /**
     * Cancels and clears the handle, so a second call does nothing.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    // ==================== 描画本体 ====================

    /** MultiversePortalsApi から PortalManager を取得（取得できなければ null） */
    private PortalManager getPortalManager() {
        // Looked up on every call rather than cached; a missing service or any exception gives
        // null, and only the exception is logged.
        try {
            MultiversePortalsApi api = Bukkit.getServicesManager().load(MultiversePortalsApi.class);
            if (api == null) return null;
            return api.getPortalManager();
        } catch (Exception e) {
            module.getPlugin().getLogger().log(Level.WARNING,
                    "[portalvis] MultiversePortalsApi の取得に失敗しました", e);
            return null;
        }
    }

    /**
     * Returns early when the service, portal list or audience is missing, so no per-portal work is
     * done.
     */
    private void renderAllPortals() {
        PortalManager portalManager = getPortalManager();
        if (portalManager == null) return;

        List<MVPortal> portals;
        try {
            portals = portalManager.getAllPortals();
        } catch (Exception e) {
            return; // MV-Portals 内部エラーは無視
        }
        if (portals == null || portals.isEmpty()) return;

        // プレイヤーリストをループ外でキャッシュ
        List<Player> activePlayers = new ArrayList<>();
        // The opt-out filter runs once per tick run, so renderPortal only checks world and
        // distance.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!disabledPlayers.contains(player.getUniqueId())) {
                activePlayers.add(player);
            }
        }
        if (activePlayers.isEmpty()) return;

        for (MVPortal portal : portals) {
            try {
                renderPortal(portal, activePlayers);
            } catch (Exception e) {
                // 個別ポータルのエラーは他のポータル描画を妨げない
            }
        }
    }

    /**
     * Each missing piece (location, region, world, points) ends this portal quietly. Any exception
     * thrown here is swallowed by the caller's loop.
     */
    private void renderPortal(MVPortal portal, List<Player> players) {
        PortalLocation portalLoc = portal.getPortalLocation();
        if (portalLoc == null) return;

        MultiverseRegion region = portalLoc.getRegion();
        if (region == null) return;

        // ワールドを取得
        World world;
        try {
            // The region's world is resolved by name to the loaded Bukkit World; an exception or
            // an unloaded world skips the portal.
            world = Bukkit.getWorld(region.getWorld().getName());
        } catch (Exception e) {
            return;
        }
        if (world == null) return;

        // リージョンの min/max を取得
        Vector min = region.getMinimumPoint();
        Vector max = region.getMaximumPoint();
        if (min == null || max == null) return;

        // min/max を double に変換
        double minX = min.getX();
        double minY = min.getY();
        double minZ = min.getZ();
        // Region points are block coordinates, so adding 1.0 puts the box on the far faces of the
        // max block. A single block at (10, 64, 5) spans 10 to 11, 64 to 65 and 5 to 6.
        double maxX = max.getX() + 1.0;
        double maxY = max.getY() + 1.0;
        double maxZ = max.getZ() + 1.0;

        // 中心座標
        double centerX = (minX + maxX) / 2.0;
        // For that block the center is (10.5, 64.5, 5.5).
        double centerY = (minY + maxY) / 2.0;
        double centerZ = (minZ + maxZ) / 2.0;

        // ポータル別の色、なければデフォルト
        Particle.DustOptions dust = portalDustOptions.getOrDefault(portal.getName(), defaultDustOptions);

        // プレイヤーフィルタ
        List<Player> nearbyPlayers = new ArrayList<>();
        for (Player player : players) {
            if (!player.getWorld().equals(world)) continue;
            Location playerLoc = player.getLocation();
            double dx = playerLoc.getX() - centerX;
            double dy = playerLoc.getY() - centerY;
            double dz = playerLoc.getZ() - centerZ;
            // With 30 blocks, a player offset by (20, 20, 10) gives 400 + 400 + 100 = 900, which
            // equals the square and is kept.
            if (dx * dx + dy * dy + dz * dz > viewDistanceSquared) continue;
            nearbyPlayers.add(player);
        }
        // Particles are sent per player, so with no one nearby nothing is drawn.
        if (nearbyPlayers.isEmpty()) return;

        // 描画モードで分岐
        switch (renderMode) {
            // corners gets only the widened bounds, while fill also needs the raw points to test
            // flatness.
            case "corners" -> renderCorners(world, nearbyPlayers, dust, minX, minY, minZ, maxX, maxY, maxZ);
            case "fill" -> renderFill(world, nearbyPlayers, dust, min, max, minX, minY, minZ, maxX, maxY, maxZ);
            default -> renderOutline(world, nearbyPlayers, dust, minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    // ==================== 描画モード ====================

    /**
     * outline: 直方体の12辺すべて描画
     */
    private void renderOutline(World world, List<Player> players, Particle.DustOptions dust,
                               double minX, double minY, double minZ,
                               double maxX, double maxY, double maxZ) {
        // Each loop starts at min and stops at the last point not beyond max. With step 0.5, an
        // edge of length 3 gets 7 points and reaches max exactly. A step such as 0.3 accumulates
        // rounding and may stop short of the far corner.
        double step = particleDensity;

        // X軸に平行な4辺
        for (double x = minX; x <= maxX; x += step) {
            // Each of the eight box corners is produced by all three loops, so it receives three
            // particles per run.
            spawnParticle(world, players, dust, x, minY, minZ);
            spawnParticle(world, players, dust, x, minY, maxZ);
            spawnParticle(world, players, dust, x, maxY, minZ);
            spawnParticle(world, players, dust, x, maxY, maxZ);
        }
        // Y軸に平行な4辺
        for (double y = minY; y <= maxY; y += step) {
            spawnParticle(world, players, dust, minX, y, minZ);
            spawnParticle(world, players, dust, minX, y, maxZ);
            spawnParticle(world, players, dust, maxX, y, minZ);
            spawnParticle(world, players, dust, maxX, y, maxZ);
        }
        // Z軸に平行な4辺
        for (double z = minZ; z <= maxZ; z += step) {
            spawnParticle(world, players, dust, minX, minY, z);
            spawnParticle(world, players, dust, minX, maxY, z);
            spawnParticle(world, players, dust, maxX, minY, z);
            spawnParticle(world, players, dust, maxX, maxY, z);
        }
    }

    /**
     * corners: 8頂点から各1マスずつの線のみ
     */
    private void renderCorners(World world, List<Player> players, Particle.DustOptions dust,
                               double minX, double minY, double minZ,
                               double maxX, double maxY, double maxZ) {
        // 各次元での描画長さ（最大1マス）
        double edgeLenX = Math.min(1.0, (maxX - minX) / 2.0);
        // Each arm reaches at most 1 block or half the box length, whichever is shorter, so arms
        // from opposite corners never overlap. A one-block box gets arms of 0.5.
        double edgeLenY = Math.min(1.0, (maxY - minY) / 2.0);
        double edgeLenZ = Math.min(1.0, (maxZ - minZ) / 2.0);
        double step = particleDensity;

        // 8頂点 { x, y, z, dx, dy, dz } — 頂点座標と各軸方向の単位ベクトル
        double[][] corners = {
                { minX, minY, minZ,  1, 1, 1 },
                { maxX, minY, minZ, -1, 1, 1 },
                { minX, maxY, minZ,  1,-1, 1 },
                { maxX, maxY, minZ, -1,-1, 1 },
                { minX, minY, maxZ,  1, 1,-1 },
                { maxX, minY, maxZ, -1, 1,-1 },
                { minX, maxY, maxZ,  1,-1,-1 },
                { maxX, maxY, maxZ, -1,-1,-1 },
        };

        // The sign columns point every arm from its corner into the box. The t loops start at step
        // because the corner point is spawned on its own. With step 0.5 on a one-block box, each
        // arm adds one point at 0.5.
        for (double[] c : corners) {
            double cx = c[0], cy = c[1], cz = c[2];
            double dirX = c[3], dirY = c[4], dirZ = c[5];

            // 頂点パーティクル
            spawnParticle(world, players, dust, cx, cy, cz);

            // 各軸方向にstepずつ伸ばす
            for (double t = step; t <= edgeLenX; t += step) {
                spawnParticle(world, players, dust, cx + dirX * t, cy, cz);
            }
            for (double t = step; t <= edgeLenY; t += step) {
                spawnParticle(world, players, dust, cx, cy + dirY * t, cz);
            }
            for (double t = step; t <= edgeLenZ; t += step) {
                spawnParticle(world, players, dust, cx, cy, cz + dirZ * t);
            }
        }
    }

    /**
     * fill: min/max の座標差で平面ポータルかを自動判定。
     * 平面なら面を2Dグリッドで塗る、立体ならoutlineにフォールバック。
     */
    private void renderFill(World world, List<Player> players, Particle.DustOptions dust,
                            Vector min, Vector max,
                            double minX, double minY, double minZ,
                            double maxX, double maxY, double maxZ) {
        // 各軸のブロック幅で平面判定（座標差ではなくBlockX差を使用）
        boolean isFlatX = (max.getBlockX() - min.getBlockX()) == 0; // y, z 平面
        // Flatness uses the raw region points' block coordinates before the +1 widening, so a
        // region one block thick on an axis, such as min x 10 and max x 10, counts as flat there.
        boolean isFlatZ = (max.getBlockZ() - min.getBlockZ()) == 0; // x, y 平面
        boolean isFlatY = (max.getBlockY() - min.getBlockY()) == 0; // x, z 平面

        // No axis is one block thick.
        if (!isFlatX && !isFlatZ && !isFlatY) {
            // 立体ポータル: outline にフォールバック
            renderOutline(world, players, dust, minX, minY, minZ, maxX, maxY, maxZ);
            return;
        }

        // When several axes are flat, renderFlatFill picks X first, then Z, then Y.
        renderFlatFill(world, players, dust, minX, minY, minZ, maxX, maxY, maxZ,
                isFlatX, isFlatY, isFlatZ);
    }

    /**
     * 平面ポータルの2Dグリッド塗りつぶし。
     */
    private void renderFlatFill(World world, List<Player> players, Particle.DustOptions dust,
                                double minX, double minY, double minZ,
                                double maxX, double maxY, double maxZ,
                                boolean isFlatX, boolean isFlatY, boolean isFlatZ) {
        double step = particleDensity;

        // The plane is drawn only at the min face of the flat axis, while the other two axes use
        // the widened bounds. A 3-by-4 face with step 0.5 gives 7 × 9 = 63 points per player.
        if (isFlatX) {
            // xが一定な面（Y-Z 面）
            double x = minX;
            for (double y = minY; y <= maxY; y += step) {
                for (double z = minZ; z <= maxZ; z += step) {
                    spawnParticle(world, players, dust, x, y, z);
                }
            }
        } else if (isFlatZ) {
            // zが一定な面（X-Y 面）
            double z = minZ;
            for (double x = minX; x <= maxX; x += step) {
                for (double y = minY; y <= maxY; y += step) {
                    spawnParticle(world, players, dust, x, y, z);
                }
            }
        } else if (isFlatY) {
            // yが一定な面（水平ポータル）
            double y = minY;
            for (double x = minX; x <= maxX; x += step) {
                for (double z = minZ; z <= maxZ; z += step) {
                    spawnParticle(world, players, dust, x, y, z);
                }
            }
        }
    }

    private void spawnParticle(World world, List<Player> players, Particle.DustOptions dust,
                               double x, double y, double z) {
        // Sending through each Player, not the World, keeps the particle visible only to the
        // listed players. Count 1 with zero offset and speed places one dust exactly at the point.
        Location loc = new Location(world, x, y, z);
        for (Player player : players) {
            player.spawnParticle(Particle.DUST, loc, 1, 0, 0, 0, 0, dust);
        }
    }

    // ==================== プレイヤー制御 ====================

    public boolean isEnabled(UUID playerId) {
        // A UUID never added to the set counts as enabled.
        return !disabledPlayers.contains(playerId);
    }

    public void togglePlayer(UUID playerId) {
        // Flips membership in the opt-out set; the result is read back with isEnabled.
        if (disabledPlayers.contains(playerId)) {
            disabledPlayers.remove(playerId);
        } else {
            disabledPlayers.add(playerId);
        }
    }

    /**
     * Repeated calls with the same value leave the set unchanged.
     */
    public void setPlayerEnabled(UUID playerId, boolean enabled) {
        if (enabled) {
            disabledPlayers.remove(playerId);
        } else {
            disabledPlayers.add(playerId);
        }
    }

    public boolean isDefaultEnabled() {
        // Read from the current config on every call instead of cached by loadConfig; true when
        // the key is absent.
        return module.getConfig().getBoolean("default-enabled", true);
    }

    public String getRenderMode() {
        return renderMode;
    }

    /** PortalManager を外部に公開 */
    public PortalManager getPortalManagerForInfo() {
        // Uses the same lookup as rendering, so it can return null.
        return getPortalManager();
    }
}
