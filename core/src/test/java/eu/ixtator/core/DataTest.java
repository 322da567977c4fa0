/*
 * Starts one test server before all tests, stops it after them, and takes the TaigaPlugin instance
 * it loads. Each SQL test passes its manager to exercise, which runs the same script: recreate a
 * table, write, commit and roll back rows, read them back, then check metadata and the connection
 * lifecycle. The Redis test checks how keys are built from the client name, field and id, and that
 * an unreachable pool yields no Jedis and logs an error.
 */
package eu.ixtator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixtator.core.redis.Redis;
import eu.ixtator.core.redis.RedisPool;
import eu.ixtator.core.sql.SQLManager;
import eu.ixtator.core.sql.SQLResult;

import java.io.File;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SQLManager on SQLite, MariaDB and MySQL's driver, and Redis, against the real servers (see README).
 */
class DataTest {

	static TestServer server;
	static TaigaPlugin core;

	@BeforeAll
	static void start() throws Exception {
		// Uses a version that PacketManager matches to its own settings listener, and waits for
		// "Done" before the plugin is looked up.
		server = new TestServer().start("1_12_R1");
		server.await(0, "Done");
		core = TaigaPlugin.getPlugin(TaigaPlugin.class);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void sqlite() throws Exception {
		exercise(SQLManager.connectSQLite(core, new File(server.folder, "data.db").getPath()));
	}

	@Test
	void mariadb() throws Exception {
		exercise(SQLManager.connectMariaDB(core, "localhost", "taiga", "taiga", "taiga"));
	}

	@Test
	void mysqlDriver() throws Exception {
		exercise(SQLManager.connectMySQL(core, "localhost", "taiga", "taiga", "taiga"));
	}

	static final String INSERT = "INSERT INTO taiga_test (id, name, score, amount, flag, ratio, small, tiny, note, day, at_time, stamp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Binds all twelve columns, null for every absent value and for the three date columns when
	 * dates is false, and asserts that exactly one row was inserted.
	 */
	static void insert(SQLManager sql, int id, UUID name, Double score, Long amount, Boolean flag, Float ratio, Short small, Byte tiny, String note, boolean dates) {
		sql.prepareStatement(INSERT);
		sql.addInt(1, id);
		sql.addString(2, name == null ? null : name.toString());
		sql.addDouble(3, score);
		sql.addLong(4, amount);
		sql.addBoolean(5, flag);
		sql.addFloat(6, ratio);
		sql.addShort(7, small);
		sql.addByte(8, tiny);
		sql.addObject(9, note, Types.VARCHAR);
		long now = System.currentTimeMillis();
		sql.addDate(10, dates ? new Date(now) : null, null);
		sql.addTime(11, dates ? new Time(now) : null, null);
		sql.addTimestamp(12, dates ? new Timestamp(now) : null, null);
		assertEquals(1, sql.update());
	}

	static void exercise(SQLManager sql) throws Exception {
		sql.fastUpdate("DROP TABLE IF EXISTS taiga_test");
		sql.fastExecute("CREATE TABLE taiga_test (id INT PRIMARY KEY, name VARCHAR(36), score DOUBLE, amount BIGINT, flag BOOLEAN, "
				+ "ratio REAL, small SMALLINT, tiny TINYINT, note VARCHAR(20), day DATE, at_time TIME, stamp DATETIME)");
		UUID uuid = UUID.randomUUID();
		insert(sql, 1, uuid, 2.5, 10L, true, 0.5f, (short) 7, (byte) 3, "note", true);
		sql.commit();
		insert(sql, 2, null, null, null, null, null, null, null, null, false);
		sql.commit();
		insert(sql, 3, uuid, 1.0, 1L, false, 1f, (short) 1, (byte) 1, "gone", true);
		// Row 3 is rolled back, so the query below must find only rows 1 and 2; this holds only if
		// the manager does not commit each update by itself.
		sql.rollback();

		SQLResult result = sql.fastGet("SELECT * FROM taiga_test ORDER BY id");
		assertTrue(result.isBeforeFirst());
		assertTrue(result.next());
		assertEquals(uuid, result.getUUID("name"));
		assertEquals(2.5, result.getDouble("score"));
		assertEquals(10L, result.getLong("amount"));
		assertEquals(true, result.getBoolean("flag"));
		assertEquals(0.5f, result.getFloat("ratio"));
		assertEquals((short) 7, result.getShort("small"));
		assertEquals((byte) 3, result.getByte("tiny"));
		assertEquals("note", result.getObject("note"));
		assertNotNull(result.getObject("stamp"));
		assertTrue(result.next());
		assertEquals(2, result.getInt("id"));
		// Row 2 stored SQL NULL everywhere, and the boxed getters must return null rather than 0
		// or false.
		assertNull(result.getUUID("name"));
		assertNull(result.getDouble("score"));
		assertNull(result.getLong("amount"));
		assertNull(result.getBoolean("flag"));
		assertNull(result.getFloat("ratio"));
		assertNull(result.getShort("small"));
		assertNull(result.getByte("tiny"));
		assertNull(result.getObject("note"));
		assertNull(result.getObject("day"));
		assertFalse(result.next());

		// Preparing a new statement must close the previous one, checked on the statement of the
		// last query.
		PreparedStatement last = sql.getStatement();
		sql.prepareStatement("SELECT name FROM taiga_test WHERE id = ?");
		assertTrue(last.isClosed());
		sql.addInt(1, 1);
		SQLResult one = sql.get();
		assertTrue(one.next());
		assertEquals(uuid.toString(), one.getString("name"));
		sql.commit();

		assertTrue(sql.getMetaData().hasTable("taiga_test"));
		assertTrue(sql.getMetaData().hasColumn("taiga_test", "score"));
		assertFalse(sql.getMetaData().hasColumn("taiga_test", "nothing"));
		assertTrue(sql.getMetaData().getConstraints("taiga_test", true).next());

		sql.reconnect();
		assertTrue(sql.checkConnection());
		assertEquals(1, sql.fastUpdate("DELETE FROM taiga_test WHERE id = 2"));
		// Errors are not thrown to the caller: an update on a missing table returns 0, and a query
		// returns null.
		assertEquals(0, sql.fastUpdate("DELETE FROM missing_table"));
		assertNull(sql.fastGet("SELECT * FROM missing_table"));
		sql.fastUpdate("DROP TABLE taiga_test");
		sql.closeConnection();
		assertFalse(sql.checkConnection());
	}

	@Test
	void redis() throws Exception {
		RedisPool pool = new RedisPool(core, "localhost", null);
		Redis redis = pool.getClient("taigatest");
		UUID id = UUID.randomUUID();

		// Keys are the client name, a dot and the key, plus ':' and the id when an id is given, as
		// the raw Jedis reads show.
		redis.set("name", null, "core");
		assertEquals("core", redis.getJedis().get("taigatest.name"));
		redis.set("name", id, "player");
		assertEquals("player", redis.get("name", id));
		assertEquals("player", redis.getJedis().get("taigatest.name:" + id));
		// Setting null removes the value; the same call later clears count so that incr starts at
		// 1.
		redis.set("name", id, null);
		assertNull(redis.get("name", id));

		redis.hset("perm", id, "a", "1");
		// A null field is kept outside the hash under a plain key with "g" before the name;
		// hgetAll reports it under a null key, while hvals returns only the hash's own values.
		redis.hset("perm", id, null, "all");
		assertEquals("all", redis.getJedis().get("taigatest.gperm:" + id));
		assertEquals("all", redis.hget("perm", id, null));
		assertEquals("1", redis.hget("perm", id, "a"));
		Map<String, String> all = new HashMap<>();
		all.put(null, "x");
		all.put("b", "2");
		// Afterwards "a" is gone and two entries remain, so hsetAll replaces the stored fields
		// rather than merging them.
		redis.hsetAll("perm", id, all);
		Map<String, String> stored = redis.hgetAll("perm", id);
		assertEquals("x", stored.get(null));
		assertEquals("2", stored.get("b"));
		assertEquals(2, stored.size());
		assertEquals(Arrays.asList("2"), redis.hvals("perm", id));
		redis.hdel("perm", id);
		assertTrue(redis.hgetAll("perm", id).isEmpty());

		redis.sadd("group", id, "a", "b");
		assertEquals(new HashSet<>(Arrays.asList("a", "b")), redis.smembers("group", id));
		assertEquals(1L, (long) redis.srem("group", id, "a"));
		redis.set("count", id, null);
		assertEquals(1L, (long) redis.incr("count", id));
		assertEquals(2L, (long) redis.incr("count", id));
		// The keys still present at this point: name without an id, the group set and the counter.
		redis.getJedis().del("taigatest.name", "taigatest.group:" + id, "taigatest.count:" + id);
		redis.close();
		pool.destroy();

		int from = server.output.size();
		// This pool is expected to fail to connect; its client's Jedis is null, and the error text
		// is awaited in output logged after from.
		RedisPool refused = new RedisPool(core, "localhost", 1, null);
		assertNull(refused.getClient("taigatest").getJedis());
		server.await(from, "Couldn't connect to Redis");
	}
}
