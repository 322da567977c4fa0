// Stand-in for the Bukkit API's BukkitRunnable (see STANDIN in the README): a Runnable that can be
// scheduled once; setupTask keeps its task.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	private BukkitTask task;

	public synchronized void cancel() throws IllegalStateException {
		if (task == null)
			throw new IllegalStateException("Not scheduled yet");
		task.cancel();
	}

	public synchronized BukkitTask runTask(Plugin plugin) {
		return schedule(plugin, false, 0, -1);
	}

	public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) {
		return schedule(plugin, true, 0, -1);
	}

	public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
		return schedule(plugin, false, delay, -1);
	}

	public synchronized BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
		return schedule(plugin, true, delay, -1);
	}

	public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
		return schedule(plugin, true, delay, period);
	}

	private BukkitTask schedule(Plugin plugin, boolean async, long delay, long period) {
		if (task != null)
			throw new IllegalStateException("Already scheduled as " + task.getTaskId());
		return setupTask(Bukkit.getServer().getScheduler().schedule(plugin, this, async, delay, period));
	}

	private BukkitTask setupTask(BukkitTask task) {
		this.task = task;
		return task;
	}
}
