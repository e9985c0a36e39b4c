/*
 * Runs the plug-in end to end by feeding console lines to Server and comparing what it prints: log
 * records, messages, sign text, click results and per-player particle summaries after each tick
 * step. Each test builds a new Server in its own temporary folder. This lets a test write the
 * module's config before start or before a reload. The expected strings fix exact point counts,
 * colours and coordinate ranges, so any change to the drawing shows up as a different count or
 * bound.
 */
package jp.evralio.traveltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.SignSide;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the server stand-in's console, as a server owner would. */
class TravelToolsTest {

    /**
     * The summary for the default portal gate, which runs from 0 64 0 to 2 66 0. It has 68 points
     * with the default colour and size. Each range reaches one block past the portal's maximum
     * corner: x 2 to 3, y 66 to 67, z 0 to 1.
     */
    private static final String OUTLINE = "alice: 68 DUST rgb(128,0,255) size 1.2 x 0.0..3.0 y 64.0..67.0 z 0.0..1.0\n";

    @TempDir
    Path dir;
    /**
     * run empties this buffer, so each call returns only the output of its own steps.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private String start(boolean withPortals, String... lines) throws Exception {
        server = new Server(dir.toFile(), withPortals, new PrintStream(out, true, StandardCharsets.UTF_8));
        return run(lines);
    }

    /** Starts with the portal "gate" and the op alice beside it. */
    private String start(String... lines) throws Exception {
        // The output of these setup steps is dropped, so callers see only what their own lines
        // print.
        start(true, "portal gate world 0 64 0 2 66 0", "join alice world 1 64 1 op");
        return run(lines);
    }

    private String run(String... lines) {
        for (String line : lines) server.step(line);
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    private void config(String yaml) throws Exception {
        Path file = dir.resolve("plugins/TravelTools/modules/portalvis.yml");
        Files.createDirectories(file.getParent());
        // Because the file now exists, ConfigUtil reads it instead of copying the bundled default.
        Files.writeString(file, yaml);
    }

    // ==================== 起動 ====================

    @Test
    void startsWithMultiversePortals() throws Exception {
        // info runs from the console before any portal exists, so it shows the count 0. The sign
        // checks tag replacement under the default config.
        String log = start(true, "cmd console portalvisualizer info", "join alice world 0 0 0", "sign alice 0 0 0 [PortalVis]|||");
        assertTrue(log.startsWith("[INFO] [portalvis] パーティクル描画を開始しました (間隔: 15tick, モード: outline)\n"
                + "[INFO] [portalvis] Multiverse-Portals 連携を初期化しました\n"), log);
        assertTrue(log.contains("ポータル (0): \n"), log);
        assertTrue(log.contains("sign: [PortalVis]|右クリックで|可視化ON/OFF|\n"), log);
        // The file was absent at start, so the bundled default was copied and shows outline as the
        // mode.
        assertTrue(Files.readString(dir.resolve("plugins/TravelTools/modules/portalvis.yml")).contains("render-mode: outline"));
    }

    @Test
    void staysDisabledWithoutMultiversePortals() throws Exception {
        // The module's own warning comes first, then TravelTools' warning carrying the exception
        // message. After that, signs, clicks, the command and rendering all do nothing.
        String log = start(false, "join alice world 0 0 0 op", "sign alice 0 0 0 [PortalVis]|||", "click alice 0 0 0",
                "cmd alice portalvisualizer", "tick 40");
        assertEquals("[WARNING] [portalvis] Multiverse-Portals が見つからないため、portalvis モジュールは無効化されます\n"
                + "[WARNING] [portalvis] モジュールを無効化しました: Multiverse-Portals not found\n"
                + "alice joined\nsign: [PortalVis]|||\nclick not cancelled\nUnknown command: portalvisualizer\n"
                + "alice: no particles\n", log);
    }

    // ==================== 描画 ====================

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void rendersOutlineEveryIntervalAfterOneSecond() throws Exception {
        start();
        // Drawing starts after 20 ticks and then repeats every 15 ticks: nothing for 19 ticks,
        // output on the 20th, nothing for 14, output on the 15th.
        assertEquals("alice: no particles\n", run("tick 19"));
        assertEquals(OUTLINE, run("tick 1"));
        assertEquals("alice: no particles\n", run("tick 14"));
        assertEquals(OUTLINE, run("tick 1"));
        // A density of 0 must still give the same 68-point outline after reload.
        config("particle-density: 0\n");
        assertTrue(run("cmd console portalvisualizer reload", "tick 20").endsWith(OUTLINE));
    }

    @Test
    void drawsOnlyForEnabledPlayersInTheWorldWithinViewDistance() throws Exception {
        // The box centre is (1.5, 65.5, 0.5) and the view distance 30.
        String log = start("join bob nether 1 64 1", "join carol world 31.6 65.5 0.5", "join dave world 31.5 65.5 0.5",
                "join erin world 1 64 1 op", "cmd erin portalvisualizer off", "tick 20");
        // carol is 30.1 blocks from the centre and dave exactly 30, so the limit includes 30. bob
        // is in another world and erin switched herself off.
        assertTrue(log.endsWith(OUTLINE + "bob: no particles\ncarol: no particles\n" + OUTLINE.replace("alice", "dave")
                + "erin: no particles\n"), log);
    }

    @Test
    void portalColourOverridesAndChannelsAreClamped() throws Exception {
        // The global red of 999 clamps to 255 and green -1 to 0. Gate's own green of 300 clamps to
        // 255 and its size 2 replaces 1.2, while blue stays at the default 255.
        config("particle-color:\n  red: 999\n  green: -1\nportals:\n  gate:\n    color:\n      green: 300\n    size: 2\n");
        String log = start("portal other world 0 60 0 0 60 0", "tick 20");
        assertTrue(log.contains("alice: 68 DUST rgb(255,255,255) size 2.0 x 0.0..3.0"), log);
        // The portal other covers one block, so its 36 points span one block on each axis and it
        // keeps the clamped global colour.
        assertTrue(log.contains("alice: 36 DUST rgb(255,0,255) size 1.2 x 0.0..1.0 y 60.0..61.0"), log);
    }

    @Test
    void renderModesDrawTheirShapes() throws Exception {
        // The override for cube is set before that portal exists, so here only gate draws, as 48
        // corner points.
        config("render-mode: corners\nportals:\n  cube:\n    color:\n      red: 0\n");
        assertTrue(start("tick 20").endsWith("alice: 48 DUST rgb(128,0,255) size 1.2 x 0.0..3.0 y 64.0..67.0 z 0.0..1.0\n"));
        config("render-mode: fill\nportals:\n  cube:\n    color:\n      red: 0\n");
        // fill draws gate, which is flat, as 49 points with z fixed at 0. It draws the new cube as
        // 60 points with red overridden to 0.
        String fill = run("portal cube world 0 64 0 1 65 1", "cmd console portalvisualizer reload", "tick 20");
        assertTrue(fill.contains("alice: 49 DUST rgb(128,0,255) size 1.2 x 0.0..3.0 y 64.0..67.0 z 0.0..0.0\n"), fill);
        assertTrue(fill.contains("alice: 60 DUST rgb(0,0,255) size 1.2 x 0.0..2.0 y 64.0..66.0 z 0.0..2.0\n"), fill);
        config("render-mode: spiral\nportals:\n  cube:\n    color:\n      red: 0\n");
        // spiral is expected to give exactly the outline output.
        assertTrue(run("cmd console portalvisualizer reload", "tick 20").contains(OUTLINE));
    }

    // ==================== 看板 ====================

    @Test
    void makesToggleSignsFromTheTagOnly() throws Exception {
        // The double space leaves spaces around [portalvis]. The tag still matches after trimming
        // and ignoring case: lines two and three are replaced and the fourth is kept. PortalVis
        // without brackets is left alone.
        assertEquals("sign: [PortalVis]|右クリックで|可視化ON/OFF|keep\nsign: PortalVis|a|b|c\n",
                start("sign alice 5 64 5  [portalvis] |a|b|keep", "sign alice 6 64 6 PortalVis|a|b|c"));
    }

    @Test
    void rightClickOnTheFrontTogglesWithPermission() throws Exception {
        start("join bob world 1 64 1", "sign alice 5 64 5 [PortalVis]|||");
        // Only one toggle message appears, although Server also sends an off-hand event for each
        // right click. alice stops drawing while bob keeps his outline.
        assertEquals("[alice] [PortalVisualizer] ポータル可視化: OFF\nclick cancelled\nalice: no particles\n" + OUTLINE.replace("alice", "bob"),
                run("click alice 5 64 5", "tick 20"));
        assertEquals("[alice] [PortalVisualizer] ポータル可視化: ON\nclick cancelled\n", run("click alice 5 64 5"));
        // bob has neither op nor portalvisualizer.use, yet his click is still cancelled.
        assertEquals("[bob] 権限がありません。\nclick cancelled\n", run("click bob 5 64 5"));
        Component[] tag = {Component.text("[PortalVis]"), Component.empty(), Component.empty(), Component.empty()};
        Component[] blank = {Component.empty(), Component.empty(), Component.empty(), Component.empty()};
        Bukkit.getWorld("world").blocks.put("7 64 7", new Block(new Sign(new SignSide(blank), new SignSide(tag))));
        // A left click, an empty block and a sign tagged only on its back are all left alone.
        assertEquals("click not cancelled\nclick not cancelled\nclick not cancelled\n",
                run("click alice 5 64 5 left", "click alice 9 64 9", "click alice 7 64 7"));
    }

    // ==================== 参加・コマンド ====================

    @Test
    void joinAppliesTheDefault() throws Exception {
        // alice's off choice survives rejoining. The configured default only decides the state of
        // bob, who joins a new Server.
        assertTrue(start("cmd alice portalvisualizer off", "join alice world 1 64 1 op", "tick 20").endsWith("alice: no particles\n"));
        config("default-enabled: false\n");
        start(true, "portal gate world 0 64 0 2 66 0");
        assertEquals("bob joined\nbob: no particles\n", run("join bob world 1 64 1", "tick 20"));
    }

    @Test
    void commandSwitchesTheSendersVisualisation() throws Exception {
        // Case is ignored, on after on stays ON, the console may not switch, and an unknown word
        // gets the usage line.
        assertEquals("[alice] [PortalVisualizer] ポータル可視化: OFF\n[alice] [PortalVisualizer] ポータル可視化: ON\n"
                + "[alice] [PortalVisualizer] ポータル可視化: ON\n[alice] [PortalVisualizer] ポータル可視化: OFF\n"
                + "このコマンドはプレイヤーのみ実行できます。\n[alice] 使い方: /portalvisualizer [toggle|on|off|info|reload]\n",
                start("cmd alice portalvisualizer", "cmd alice portalvisualizer TOGGLE", "cmd alice portalvisualizer on",
                        "cmd alice portalvisualizer off", "cmd console portalvisualizer on", "cmd alice portalvisualizer x"));
        run("join bob world 0 0 0");
        assertEquals("[bob] 権限がありません。\n", run("cmd bob portalvisualizer"));
    }

    @Test
    void infoShowsModeStateAndPortals() throws Exception {
        start("portal arch world 9 9 9 9 9 9", "cmd alice portalvisualizer off");
        // Portals are listed in the order they were added: gate from start, then arch.
        assertEquals("[alice] [PortalVisualizer] 描画モード: outline\n[alice] [PortalVisualizer] ポータル可視化: OFF\n[alice] ポータル (2): gate, arch\n",
                run("cmd alice portalvisualizer info"));
    }

    @Test
    void reloadRereadsTheConfigAndResetsToggles() throws Exception {
        start("join bob world 1 64 1 portalvisualizer.use", "cmd alice portalvisualizer off", "tick 20");
        config("render-mode: corners\n");
        // bob holds only portalvisualizer.use, so his reload is refused, while the op alice may
        // reload.
        assertEquals("[bob] 権限がありません。\n", run("cmd bob portalvisualizer reload"));
        assertEquals("[INFO] [portalvis] パーティクル描画を開始しました (間隔: 15tick, モード: corners)\n"
                + "[alice] [PortalVisualizer] 設定を再読み込みしました。\n", run("cmd alice portalvisualizer reload"));
        // alice's earlier off choice is gone after the reload, and both players draw the 48-point
        // corners shape.
        assertTrue(run("tick 20").startsWith("alice: 48 DUST rgb(128,0,255) size 1.2 x 0.0..3.0 y 64.0..67.0 z 0.0..1.0\nbob: 48 "));
    }

    @Test
    void tabCompletesPermittedSubcommands() throws Exception {
        start("join bob world 0 0 0 portalvisualizer.use");
        // O matches on and off. bob lacks the admin permission, so reload is missing for him. A
        // second argument gives nothing.
        assertEquals("completions: on off\ncompletions: toggle on off info\ncompletions: \n",
                run("tab alice portalvisualizer O", "tab bob portalvisualizer ", "tab alice portalvisualizer on "));
    }

    @Test
    void disablingStopsRenderingAndSilencesSignsAndCommand() throws Exception {
        start("sign alice 5 64 5 [PortalVis]|||");
        // After a direct disable the sign click is still cancelled but gives no message, the
        // command reports the module as off, and nothing is drawn.
        server.plugin.onDisable();
        assertEquals("click cancelled\n[alice] portalvis モジュールは無効です。\nalice: no particles\n",
                run("click alice 5 64 5", "cmd alice portalvisualizer", "tick 40"));
    }
}
