/*
 * Runs abstract Task callbacks at wall-clock Dates, but hands them to the Bukkit scheduler only
 * once they fall inside a rolling one-hour window. Task.add wraps each request in a PendingTask,
 * which joins the shared pendingTasks set and is scheduled at once if its date lies before the
 * window end held in the static date. The self-rescheduling manager runnable moves that window
 * forward each hour and schedules the pending tasks that have entered it. Scheduled runs are kept
 * in tasks so cancelAll can stop them, and a finished PendingTask removes itself from both shared
 * collections.
 */
package eu.ixtator.core.task;

import eu.ixtator.core.TaigaPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public abstract class Task {

    /*
     * The taskManager is a BukkitRunnable which will run every 1 hour.
     * It creates new tasks for any pending task that is scheduled for less
     * than 1 hour in the future. Once it has finished doing that, it 
     * restarts itself, because otherwise the tasks wouldn't run after
     * 1 hour.
     */
    private static final BukkitRunnable taskManager;
    // Concurrent, as an async task removes itself from both when it has run.
    private static final Map<BukkitRunnable, BukkitTask> tasks = new ConcurrentHashMap<>();
    private static final Set<PendingTask> pendingTasks = ConcurrentHashMap.newKeySet();
    private static Date date;

    /**
     * The PendingTasks this instance created, so cancel() touches only its own requests; cancelAll
     * does not empty this set.
     */
    private final Set<PendingTask> pending = new HashSet<>();

    private static final Method setupTask;
    private static final Field taskId;

    public abstract void run(final String taskName);

    /**
     * Only taskName and date are checked for null; constructing the PendingTask registers it and
     * may schedule it right away.
     */
    public final void add(final Plugin plugin, final String taskName, final boolean async, final Date date) throws IllegalArgumentException {
        if (taskName == null) throw new IllegalArgumentException("Task name cannot be null");
        if (date == null) throw new IllegalArgumentException("Date cannot be null");

        TaigaPlugin.getPlugin(TaigaPlugin.class)
                .logger.debug("Task " + taskName + " added for " + date.rawString());

        pending.add(new PendingTask(plugin, taskName, async, date, this));
    }

    public final void cancel() {
        pending.forEach(PendingTask::cancelTask);
        pending.clear();
    }

    /**
     * Returns silently on a null validator; otherwise cancels every scheduled BukkitTask and
     * forgets all pending requests, including those not yet scheduled.
     */
    public static final void cancelAll(final TaigaPlugin.TaigaValidator validate) {
        if (validate == null) return;

        for (BukkitTask task : tasks.values()) task.cancel();
        tasks.clear(); // Now all tasks are ended.
        pendingTasks.clear(); // Now all pending tasks are ended.
    }

    /**
     * Converts the gap from the current whole second to compare into ticks of 50 ms each; a date
     * 90 s ahead gives 90000 / 50 = 1800 ticks, and a past date gives a negative count.
     */
    public static final long ticksToDate(final Date compare) {
        long millis = (compare.toMillis() - (((System.currentTimeMillis() / 1000L) * 1000L)));
        return millis / 50L;
    }

    // Public method to be sure the manager gets started by the plugin.
    public static final void init() {/* Initialisation done by static block */}

    static {
        Method setupTaskMethod;
        Field taskIdField;

        try {
            // Tries the setupTask(BukkitTask) method first and falls back to the int taskId field
            // when that method is absent; whichever one is found is what the manager later resets.
            setupTaskMethod = BukkitRunnable.class.getDeclaredMethod("setupTask", BukkitTask.class);
            taskIdField = null;
        } catch (NoSuchMethodException e) {
            setupTaskMethod = null;
            try {
                taskIdField = BukkitRunnable.class.getDeclaredField("taskId");
            } catch (Exception ex) {
                throw new RuntimeException("Couldn't setup Task manager", e);
            }
        } catch (Exception e) {
            throw new RuntimeException("Couldn't setup Task manager", e);
        }

        setupTask = setupTaskMethod;
        taskId = taskIdField;

        taskManager = new BukkitRunnable() {
            @Override
            public void run() {
                TaigaPlugin plugin = TaigaPlugin.getPlugin(TaigaPlugin.class);
                // The window end is now plus one hour in seconds; PendingTask constructors compare
                // against it too, so a task added between runs with an earlier date is scheduled
                // immediately.
                date = new Date();
                date.add("1h");

                pendingTasks.forEach(pendingTask -> {
                    if (pendingTask.date.before(date)) {
                        long delay = ticksToDate(pendingTask.date);
                        if (pendingTask.async) tasks.put(pendingTask, pendingTask.bukkitTask =
                                pendingTask.runTaskLaterAsynchronously(pendingTask.plugin, delay));
                        else tasks.put(pendingTask, pendingTask.bukkitTask =
                                pendingTask.runTaskLater(pendingTask.plugin, delay));
                    }
                }); // Create and start all tasks scheduled within the next hour.

                // Seconds left until the window end times 20 ticks per second, normally 3600 * 20
                // = 72000, so the next run comes when the window is used up.
                long delay = (date.raw() - (new Date().raw())) * 20L;

                if (setupTask != null) {
                    setupTask.setAccessible(true);
                    try {
                        // Clearing the recorded task, or setting taskId to -1 below, is what lets
                        // runTaskLater accept this already-scheduled runnable again.
                        setupTask.invoke(this, (BukkitTask) null);
                        plugin.logger.debug("Invoked setupTask successfully.");
                    } catch (Exception e) {
                        plugin.logger.error("Couldn't reset task", e);
                    }
                    setupTask.setAccessible(false);
                } else {
                    taskId.setAccessible(true);
                    try {
                        taskId.set(this, -1);
                        plugin.logger.debug("Reset taskId successfully.");
                    } catch (Exception e) {
                        plugin.logger.error("Couldn't reset task", e);
                    }
                    taskId.setAccessible(false);
                }
                //Recreate this task to schedule it on a valid taskId.
                taskManager.runTaskLater(TaigaPlugin.getPlugin(TaigaPlugin.class), delay);
            }
        };

        // The first cycle runs synchronously during class initialization, so loading Task needs
        // TaigaPlugin available and sets date before any PendingTask reads it.
        taskManager.run();
    }

    private static final class PendingTask extends BukkitRunnable {

        private final Plugin plugin;
        private final String taskName;
        private final boolean async;

        private final Date date;
        private final Task task;
        private BukkitTask bukkitTask;

        private PendingTask(final Plugin plugin, final String taskName, final boolean async,
                            final Date date, final Task task) {
            this.plugin = plugin;
            this.taskName = taskName;
            this.async = async;
            this.date = date;
            this.task = task;

            if (!pendingTasks.add(this)) return;
            // Scheduled now only if its date lies before the current window end; later dates wait
            // in pendingTasks for a manager run that brings them into the window.
            if (Task.date.raw() > date.raw()) {
                long delay = ticksToDate(date);
                bukkitTask = async ?
                        runTaskLaterAsynchronously(plugin, delay) :
                        runTaskLater(plugin, delay);
                tasks.put(this, bukkitTask);
            }
        }

        /**
         * Drops this request from both shared collections, so neither a later manager run nor
         * cancelAll sees it.
         */
        private final void cancelTask() {
            if (bukkitTask != null) bukkitTask.cancel();
            pendingTasks.remove(this);
            tasks.remove(this);
        }

        @Override
        public final void run() {
            task.run(taskName);
            pendingTasks.remove(this);
            tasks.remove(this);
        }
    }
}
