// Stand-in for the Bukkit API's BukkitTask (see STANDIN in the README): one scheduled run, or a repeating one.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

	final int id;
	final Plugin owner;
	final Runnable task;
	final boolean async;
	final long period;
	long due;
	private final BukkitScheduler scheduler;

	BukkitTask(BukkitScheduler scheduler, int id, Plugin owner, Runnable task, boolean async, long due, long period) {
		this.scheduler = scheduler;
		this.id = id;
		this.owner = owner;
		this.task = task;
		this.async = async;
		this.due = due;
		this.period = period;
	}

	public int getTaskId() {
		return id;
	}

	public void cancel() {
		scheduler.cancelTask(this);
	}
}
