/*
 * Holds a JedisPool for one Redis server and hands out pooled connections, either bare or wrapped
 * in a Redis with a key prefix; destroy shuts the pool down.
 */
package eu.ixtator.core.redis;

import eu.ixtator.core.TaigaPlugin;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisPool {

	protected final TaigaPlugin plugin;
	protected final JedisPool pool;

	public RedisPool(TaigaPlugin plugin, String host, String password) {
		this(plugin, host, Protocol.DEFAULT_PORT, password);
	}

	public RedisPool(TaigaPlugin plugin, String host, int port, String password) {
		this.plugin = plugin;
		final JedisPoolConfig config = new JedisPoolConfig();
		// Without blocking, getResource fails at once when every connection is in use instead of
		// waiting for one.
		config.setBlockWhenExhausted(false);
		pool = new JedisPool(config, host, port, Protocol.DEFAULT_TIMEOUT, password);
	}

	public final Jedis getClientEx() throws JedisConnectionException {
		return pool.getResource();
	}

	public final Redis getClient(String prefix) {
		Jedis jedis = null;
		try {
			jedis = pool.getResource();
		} catch (JedisConnectionException e) {
			plugin.logger.error("Couldn't connect to Redis", e);
			if (jedis != null) {
				pool.returnBrokenResource(jedis);
				jedis = null;
			}
		}
		// When no connection was obtained, the Redis is still built around a null Jedis, so
		// callers need to check getJedis before use.
		return new Redis(jedis, prefix);
	}

	public final void destroy() {
		pool.destroy();
	}
}
