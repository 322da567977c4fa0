// Stand-in for the Bukkit API's BukkitScheduler (see STANDIN in the README): delays count in ticks of
// the server's main thread, which runs the sync tasks; async tasks run on other threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final List<BukkitTask> queue = new ArrayList<>();
	private final ExecutorService async = Executors.newCachedThreadPool();
	private long tick;
	private int ids;

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, false, 0, -1);
	}

	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(plugin, task, true, 0, -1);
	}

	/**
	 * A sync task runs on a later tick, at the earliest the next one; period -1 runs it once.
	 */
	public synchronized BukkitTask schedule(Plugin plugin, Runnable task, boolean async, long delay, long period) {
		BukkitTask scheduled = new BukkitTask(this, ++ids, plugin, task, async, tick + Math.max(delay, async ? 0 : 1), period);
		if (async && delay <= 0)
			start(scheduled);
		else
			queue.add(scheduled);
		return scheduled;
	}

	synchronized void cancelTask(BukkitTask task) {
		queue.remove(task);
		task.due = -1;
	}

	public synchronized void cancelTasks(Plugin plugin) {
		for (BukkitTask task : new ArrayList<>(queue))
			if (task.owner == plugin)
				cancelTask(task);
	}

	/**
	 * Called by the main thread once a tick.
	 */
	public void mainThreadHeartbeat() {
		List<BukkitTask> due = new ArrayList<>();
		synchronized (this) {
			tick++;
			for (Iterator<BukkitTask> it = queue.iterator(); it.hasNext();) {
				BukkitTask task = it.next();
				if (task.due <= tick) {
					it.remove();
					due.add(task);
				}
			}
		}
		for (BukkitTask task : due) {
			if (task.async)
				start(task);
			else
				run(task);
		}
	}

	private void start(BukkitTask task) {
		async.execute(() -> run(task));
	}

	private void run(BukkitTask task) {
		if (task.due < 0)
			return;
		try {
			task.task.run();
		} catch (Throwable e) {
			Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getDescription().getFullName() + " generated an exception", e);
		}
		synchronized (this) {
			if (task.period > 0 && task.due >= 0) {
				task.due = tick + task.period;
				queue.add(task);
			}
		}
	}

	public void shutdown() {
		async.shutdownNow();
	}
}
