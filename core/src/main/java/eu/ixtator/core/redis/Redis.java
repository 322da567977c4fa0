/*
 * Wraps one Jedis connection so that every value lives under a key that parseKey builds from a
 * fixed prefix, the given key and an optional UUID. String, counter, set and hash calls go
 * straight to the matching Jedis command, and a null value deletes the key instead of storing it.
 * The hash methods also keep a null field, which is stored outside the hash in a separate string
 * key (by default "g" plus the key), and they keep both keys in step.
 */
package eu.ixtator.core.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import redis.clients.jedis.Jedis;

public class Redis {

	protected final Jedis jedis;
	protected final String prefix;

	public Redis(Jedis jedis, String prefix) {
		this.jedis = jedis;
		this.prefix = prefix;
	}

	public final Jedis getJedis() {
		return jedis;
	}

	/**
	 * On a Jedis taken from a JedisPool, close returns the connection to the pool rather than
	 * ending it.
	 */
	public final void close() {
		jedis.close();
	}

	public String get(String key, UUID uuid) {
		final String k = parseKey(key, uuid);
		return jedis.get(k);
	}

	public void set(String key, UUID uuid, String value) {
		final String k = parseKey(key, uuid);
		// Redis cannot store a null string, so null means delete the key.
		if (value == null) jedis.del(k);
		else jedis.set(k, value);
	}

	// A null field reads the value stored under nullKey instead of the hash.

	public final String hget(String key, UUID uuid, String field) {
		return hget(key, uuid, "g" + key, field);
	}

	public final String hget(String key, UUID uuid, String nullKey, String field) {
		final String k = parseKey(key, uuid);
		return (field == null ? get(nullKey, uuid) : jedis.hget(k, field));
	}

	public final Map<String, String> hgetAll(String key, UUID uuid) {
		return hgetAll(key, "g" + key, uuid);
	}

	public final Map<String, String> hgetAll(String key, String nullKey, UUID uuid) {
		final String k = parseKey(key, uuid);
		final Map<String, String> map = jedis.hgetAll(k);
		// Adds a null key holding the nullKey value; when that value is absent, computeIfAbsent
		// inserts nothing, so the map has no null entry.
		map.computeIfAbsent(null, mapKey -> get(nullKey, uuid));
		return map;
	}

	public final void hset(String key, UUID uuid, String field, String value) {
		hset(key, uuid, "g" + key, field, value);
	}

	public final void hset(String key, UUID uuid, String nullKey, String field, String value) {
		final String k = parseKey(key, uuid);
		if (field == null) set(nullKey, uuid, value);
		else if (value == null) jedis.hdel(k, field);
		else jedis.hset(k, field, value);
	}

	public final void hsetAll(String key, UUID uuid, Map<String, String> map) {
		hsetAll(key, uuid, "g" + key, map);
	}

	public final void hsetAll(String key, UUID uuid, String nullKey, Map<String, String> map) {
		// Deletes both the hash and the nullKey string first, so the call replaces the stored data
		// rather than merging into it.
		hdel(key, uuid, nullKey);
		final String k = parseKey(key, uuid);
		// The map must accept a null lookup, and when it has a null key it is changed: that entry
		// is removed so hmset never receives a null field.
		if (map.containsKey(null)) {
			set(nullKey, uuid, map.get(null));
			map.remove(null);
		}
		// HMSET needs at least one field, hence the early return once only the null entry was
		// present.
		if (map.isEmpty()) return;
		jedis.hmset(k, map);
	}

	public final void hdel(String key, UUID uuid) {
		hdel(key, uuid, "g" + key);
	}

	public final void hdel(String key, UUID uuid, String nullKey) {
		set(key, uuid, null);
		set(nullKey, uuid, null);
	}

	public final Long incr(String key, UUID uuid) {
		final String k = parseKey(key, uuid);
		return jedis.incr(k);
	}

	public final Set<String> smembers(String key, UUID uuid) {
		final String k = parseKey(key, uuid);
		return jedis.smembers(k);
	}

	public final void sadd(String key, UUID uuid, String... values) {
		final String k = parseKey(key, uuid);
		jedis.sadd(k, values);
	}

	public final Long srem(String key, UUID uuid, String... values) {
		final String k = parseKey(key, uuid);
		return jedis.srem(k, values);
	}

	public final List<String> hvals(String key, UUID uuid) {
		final String k = parseKey(key, uuid);
		return jedis.hvals(k);
	}
	
	protected final String parseKey(String key, UUID uuid) throws IllegalArgumentException {
		if (key == null) throw new IllegalArgumentException("Key cannot be null");
		// Example: prefix "core", key "coins" and a UUID give "core.coins:<uuid>"; with a null
		// UUID the result is "core.coins".
		return prefix + "." + (uuid != null ? key + ":" + uuid.toString() : key);
	}
}
