package eu.ixtator.core.utils;

import eu.ixtator.core.TaigaPlugin;

import java.util.function.Consumer;

import org.bukkit.scheduler.BukkitScheduler;

/**
 * Abstract {@link DataCallback} class used to set up Spigot scheduler
 * tasks that call custom code after some data has been processed.
 * When calling sync or async, the {@link DataCallback#onCall(Object)} method
 * is called. It needs to be overriden whenever the class is instantiated.
 * It is possible to use {@link #of(Consumer)} with a {@link Consumer} instead
 * if you don't want to declare an anonymous class.
 */
public abstract class DataCallback<T> {

	private static final TaigaPlugin plugin = TaigaPlugin.getPlugin(TaigaPlugin.class);
	private static final BukkitScheduler scheduler = plugin.getServer().getScheduler();

	private volatile T result = null;

	/**
	 * Sets the result object. Optional to be used.
	 * @param result Result object.
	 */
	public final void setResult(final T result) {
		this.result = result;
	}

	/**
	 * Method used to perform the code required once this DataCallback
	 * object is called.
	 * @param result Result object as set by {@link #setResult(Object)}.
	 */
	public abstract void onCall(T result);

	/**
	 * Calls {@link #onCall(Object)} method with stored result object.
	 */
	public final void call() {
		onCall(result);
	}

	/**
	 * Calls {@link #onCall(Object)} method with stored result object
	 * (see {@link #setResult(Object)}) in a synchronous Bukkit
	 * scheduler task.
	 */
	public final void sync() {
		scheduler.runTask(plugin, this::call);
	}

	/**
	 * Calls {@link #onCall(Object)} method with stored result object
	 * (see {@link #setResult(Object)}) in an asynchronous Bukkit
	 * scheduler task.
	 */
	public final void async() {
		scheduler.runTaskAsynchronously(plugin, this::call);
	}

	/**
	 * Returns a {@link DataCallback} object that does nothing when called.
	 */
	public static final DataCallback<?> blank() { return of(r -> {}); }

	/**
	 * Returns a new {@link DataCallback} object which will call
	 * <code>consumer</code> in {@link #onCall(Object)}.
	 * @param consumer {@link Consumer} instance to be executed when
	 * {@link DataCallback} is called.
	 * @return A new {@link DataCallback} instance using <code>consumer</code>.
	 */
	public static final <T> DataCallback<T> of(final Consumer<T> consumer) {
		return new DataCallback<T>() {
			@Override
			public final void onCall(T result) {
				consumer.accept(result);
			}
		};
	}

}
