// Stand-in for Bukkit's scheduler: ticks advance only when tick() is called.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    /**
     * The plugin is ignored, while Bukkit throws if it is not enabled.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, now + delay, period);
        tasks.add(t);
        return t;
    }

    public void tick() {
        now++;
        tasks.removeIf(t -> t.cancelled);
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.next <= now && !t.cancelled) {
                t.next += t.period;
                t.task.run();
            }
        }
    }
}
