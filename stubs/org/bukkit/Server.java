// Stand-in for the Paper server: loads the plug-in from its plugin.yml and runs it from a line console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.SignSide;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.mvplugins.multiverse.portals.MVPortal;
import org.mvplugins.multiverse.portals.MultiversePortalsApi;
import org.mvplugins.multiverse.portals.PortalLocation;
import org.mvplugins.multiverse.portals.utils.MultiverseRegion;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {
    final PluginManager pluginManager = new PluginManager();
    final ServicesManager servicesManager = new ServicesManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, World> worlds = new HashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final PrintStream out;
    public final JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), !List.of(args).contains("--without-portals"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.step(line);
        server.plugin.onDisable();
    }

    public Server(File folder, boolean withPortals, PrintStream out) throws ReflectiveOperationException {
        Bukkit.server = this;
        this.out = out;
        Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        plugin.name = (String) yml.get("name");
        plugin.dataFolder = new File(folder, "plugins/" + plugin.name);
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setUseParentHandlers(false);
        // Prints only the level and the message. Bukkit's plugin logger would also put the plug-in
        // name in brackets before each message.
        plugin.logger.addHandler(new Handler() {
            public void publish(LogRecord r) { out.println("[" + r.getLevel() + "] " + r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        for (Object name : ((Map<?, ?>) yml.get("commands")).keySet()) {
            plugin.commands.put((String) name, new PluginCommand());
        }
        if (withPortals) {
            pluginManager.plugins.put("Multiverse-Portals", () -> "Multiverse-Portals");
            servicesManager.register(MultiversePortalsApi.class, new MultiversePortalsApi());
        }
        pluginManager.plugins.put(plugin.name, plugin);
        // An exception thrown by onEnable escapes this constructor, whereas a real server catches
        // it and logs it.
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String permission) { return true; }
    /**
     * Prints plain text, dropping the colours that a real console shows.
     */
    public void sendMessage(Component message) { out.println(plain(message)); }

    /** Runs one console line; a trailing space gives an empty last argument. */
    public void step(String line) {
        if (line.isBlank() || line.startsWith("#")) return;
        String[] a = line.stripLeading().split(" ", -1);
        try {
            Player player = players.get(a[1]);
            switch (a[0]) {
                case "portal" -> {
                    double[] n = Arrays.stream(a, 3, 9).mapToDouble(Double::parseDouble).toArray();
                    servicesManager.load(MultiversePortalsApi.class).getPortalManager().getAllPortals().add(
                            new MVPortal(a[1], new PortalLocation(new MultiverseRegion(world(a[2]),
                                    new Vector(Math.min(n[0], n[3]), Math.min(n[1], n[4]), Math.min(n[2], n[5])),
                                    new Vector(Math.max(n[0], n[3]), Math.max(n[1], n[4]), Math.max(n[2], n[5]))))));
                    out.println("portal " + a[1] + " added");
                }
                case "join" -> {
                    player = players.computeIfAbsent(a[1], name -> new Player(name, out));
                    player.location = location(a);
                    player.permissions = List.of(a).subList(6, a.length);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                    out.println(a[1] + " joined");
                }
                case "move" -> player.location = location(a);
                case "sign" -> {
                    String[] typed = String.join(" ", List.of(a).subList(5, a.length)).split("\\|", -1);
                    Component[] lines = new Component[4];
                    Component[] back = new Component[4];
                    for (int i = 0; i < 4; i++) {
                        lines[i] = Component.text(i < typed.length ? typed[i] : "");
                        back[i] = Component.empty();
                    }
                    pluginManager.callEvent(new SignChangeEvent(lines));
                    player.getWorld().blocks.put(blockKey(a),
                            new Block(new Sign(new SignSide(lines), new SignSide(back))));
                    out.println("sign: " + String.join("|", Arrays.stream(lines).map(Server::plain).toList()));
                }
                case "click" -> {
                    Block block = player.getWorld().blocks.getOrDefault(blockKey(a), new Block(null));
                    Action action = a.length > 5 && a[5].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                    PlayerInteractEvent event = new PlayerInteractEvent(player, action, block, EquipmentSlot.HAND);
                    pluginManager.callEvent(event);
                    // A right click on a block also reaches the plug-ins once for the off hand.
                    if (action == Action.RIGHT_CLICK_BLOCK) {
                        pluginManager.callEvent(new PlayerInteractEvent(player, action, block, EquipmentSlot.OFF_HAND));
                    }
                    out.println(event.isCancelled() ? "click cancelled" : "click not cancelled");
                }
                case "cmd", "tab" -> {
                    CommandSender sender = a[1].equals("console") ? this : player;
                    PluginCommand command = plugin.getCommand(a[2]);
                    String[] args = Arrays.copyOfRange(a, 3, a.length);
                    boolean run = a[0].equals("cmd");
                    // With no completer this prints Unknown command. Bukkit would fall back to the
                    // executor if it can complete, and otherwise to online player names.
                    if (command == null || (run ? command.executor : command.completer) == null) {
                        out.println("Unknown command: " + a[2]);
                    } else if (run) {
                        // The boolean result is ignored, and no permission that plugin.yml names
                        // for the command is tested. Bukkit checks that permission first and sends
                        // the usage text when the result is false.
                        command.executor.onCommand(sender, command, a[2], args);
                    } else {
                        out.println("completions: " + String.join(" ", command.completer.onTabComplete(sender, command, a[2], args)));
                    }
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(a[1]); i > 0; i--) scheduler.tick();
                    players.values().forEach(this::report);
                }
                default -> out.println("Unknown step: " + a[0]);
            }
        } catch (Exception e) {
            out.println("[SEVERE] " + e);
        }
    }

    private World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    private static String blockKey(String[] a) { return a[2] + " " + a[3] + " " + a[4]; }

    private Location location(String[] a) {
        return new Location(world(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]));
    }

    private void report(Player player) {
        if (player.particles.isEmpty()) out.println(player.getName() + ": no particles");
        player.particles.forEach((key, seen) -> {
            Particle.DustOptions dust = (Particle.DustOptions) key.get(1);
            Color c = dust.color();
            out.println(player.getName() + ": " + seen.size() + " " + key.get(0) + " rgb(" + c.red() + "," + c.green()
                    + "," + c.blue() + ") size " + dust.size() + range(" x ", seen, Location::getX)
                    + range(" y ", seen, Location::getY) + range(" z ", seen, Location::getZ));
        });
        player.particles.clear();
    }

    private static String range(String axis, List<Location> seen, ToDoubleFunction<Location> coordinate) {
        DoubleSummaryStatistics s = seen.stream().mapToDouble(coordinate).summaryStatistics();
        return axis + s.getMin() + ".." + s.getMax();
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
