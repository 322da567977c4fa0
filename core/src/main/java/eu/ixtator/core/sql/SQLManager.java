/*
 * Keeps one JDBC connection to a MySQL, MariaDB or SQLite data source, opened by the static
 * connect methods, plus at most one current prepared statement. The usual order is
 * prepareStatement, then the add methods to bind its 1-based parameters, then update or get, then
 * commit or rollback. prepareStatement turns auto-commit off, and commit or rollback turn it back
 * on. Before metadata reads and prepared work the connection is tested and reopened if it no
 * longer answers, while the fast methods run a one-off query on a plain statement. After
 * construction, SQL errors are caught rather than thrown, and they yield a default such as false,
 * 0 or null.
 */
package eu.ixtator.core.sql;

import com.mysql.cj.jdbc.MysqlDataSource;

import eu.ixtator.core.TaigaPlugin;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;
import org.sqlite.SQLiteDataSource;

public class SQLManager {
	
	/**
	 * Set by the connect method; it decides which data source class setDatabase casts to and names
	 * the database in log messages.
	 */
	public final DataType dataType;
	
	private final TaigaPlugin plugin;
	
	protected final DataSource dataSource;
	/**
	 * Replaced by reconnect, so it is not final; the fast methods, commit and rollback use it
	 * without checking it first.
	 */
	protected Connection connection;
	
	/**
	 * The current prepared statement: the add methods bind to it, and update and get run it. It
	 * stays null until prepareStatement first succeeds, and while it is null the add methods do
	 * nothing.
	 */
	protected PreparedStatement statement = null;
	
	// ------------------------------------------------------------------------------------------------------
	// SETTERS
	
	private SQLManager(DataType dataType, TaigaPlugin plugin, DataSource dataSource) throws SQLException {
		this.dataType = dataType;
		this.plugin = plugin;
		this.dataSource = dataSource;
		// The connection is opened here, so a bad host or bad credentials make the connect method
		// throw SQLException.
		this.connection = this.dataSource.getConnection();
	}
	
	/**
	 * Changes the database name on the data source. This applies to connections it opens later,
	 * such as the one reconnect makes, not to the current one.
	 */
	public final void setDatabase(String database) throws IllegalStateException {
		switch (dataType) {
			case MYSQL :
				((MysqlDataSource) dataSource).setDatabaseName(database);
				break;
			case MARIADB :
				((MariaDbDataSource)dataSource).setDatabaseName(database);
				break;
			// SQLite takes its file from the URL, so there is no database name to set.
			default :
				throw new IllegalStateException("Cannot set database name for SQLite manager");
		}
	}
	
	// ------------------------------------------------------------------------------------------------------
	// CONNECTION
	
	public boolean checkConnection() {
		try {
			// isValid takes a timeout in seconds, so this waits at most 10 seconds for the server
			// to answer.
			if (!connection.isValid(10)) return false;
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
	
	public void reconnect() {
		// Also closes the current prepared statement. If getConnection then fails, the error is
		// only logged and connection still holds the closed one.
		closeConnection();
		try {
			connection = dataSource.getConnection();
		} catch (SQLException e) {
			plugin.logger.error("Couldn't reconnect to " + dataType.displayname, e);
		}
	}
	
	public void closeConnection() {
		closeStatement();
		try {
			if (connection != null && !connection.isClosed())
				connection.close();
		} catch (SQLException e) {
			plugin.logger.error("Couldn't close connection", e);
		}
	}
	
	// ------------------------------------------------------------------------------------------------------
	// STATEMENT
	
	public final SQLMetaData getMetaData() {
		// Returns null instead of throwing when the metadata cannot be read.
		if (!checkConnection()) reconnect();
		try {
			return new SQLMetaData(plugin, connection.getMetaData());
		} catch (SQLException e) {
			return null;
		}
	}
	
	public final PreparedStatement getStatement() {
		return statement;
	}
	
	public void closeStatement() {
		try {
			if (statement != null && !statement.isClosed()) statement.close();
		} catch (SQLException e) {
			plugin.logger.error("Couldn't close statement", e);
		}
	}
	
	// execute
	public boolean fastExecute(String query) {
		// Returns what Statement.execute reports: true only when the query produced a result set,
		// and false also when it failed.
		boolean result = false;
		Statement statement = null;
		try {
			statement = connection.createStatement();
			result = statement.execute(query);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't execute fast query", e);
		} finally {
			try {
				// The local statement shadows the prepared one in the field, so this closes only
				// the statement made here.
				if (statement != null) statement.close();
			} catch (SQLException e) {
				plugin.logger.error("Couldn't close statement", e);
			}
		}
		return result;
	}
	
	// update
	public int fastUpdate(String query) {
		// Holds the row count from executeUpdate, or 0 when the update failed, which a caller
		// cannot tell apart from an update that matched no rows.
		int rows = 0;
		Statement statement = null;
		try {
			statement = connection.createStatement();
			rows = statement.executeUpdate(query);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't execute fast update", e);
		} finally {
			try {
				if (statement != null) statement.close();
			} catch (SQLException e) {
				plugin.logger.error("Couldn't close statement", e);
			}
		}
		return rows;
	}
	
	// get
	public SQLResult fastGet(String query) {
		ResultSet result = null;
		Statement statement = null;
		try {
			statement = connection.createStatement();
			result = statement.executeQuery(query);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't execute fast get", e);
		} finally {
			try {
				// closing the statement would also close the returned result
				if (statement != null && result == null) statement.close();
			} catch (SQLException e) {
				plugin.logger.error("Couldn't close statement", e);
			}
		}
		// Null means the query failed; an empty result is still a non-null SQLResult.
		return (result == null ? null : new SQLResult(plugin, result));
	}
	
	public void prepareStatement(String query) {
		// Checked before preparing so the statement belongs to a live connection; a reconnect here
		// also closes the previous statement.
		if (!checkConnection()) reconnect();
		final PreparedStatement statement;
		try {
			statement = connection.prepareStatement(query);
			// From here the connection, including the fast methods, runs in one transaction until
			// commit or rollback restores auto-commit.
			connection.setAutoCommit(false);
			SQLWarning w = statement.getWarnings();
			// Driver warnings from preparing are only logged at debug level, one entry per chained
			// warning.
			if (w != null)
				do {
					plugin.logger.debug("Warning: " + w.getMessage());
				} while ((w = w.getNextWarning()) != null);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't prepare statement", e);
			// On failure the previous statement stays current, so later add, update and get calls
			// act on it.
			return;
		}
		// The statement it replaces is closed, and with it a result that get() returned from it.
		closeStatement();
		this.statement = statement;
	}
	
	public int update() {
		if (!checkConnection()) reconnect();
		try {
			return statement.executeUpdate();
		} catch (SQLException e) {
			plugin.logger.error("Couldn't execute update", e);
			// A failed update rolls back the whole open transaction, including earlier successful
			// updates, and turns auto-commit back on.
			rollback();
			return 0;
		}
	}
	
	public SQLResult get() {
		if (!checkConnection()) reconnect();
		try {
			// Each call runs the statement again; re-running a JDBC statement closes the result it
			// returned before.
			return new SQLResult(plugin, statement.executeQuery());
		} catch (SQLException e) {
			plugin.logger.error("Couldn't execute get", e);
			return null;
		}
	}
	
	public void rollback() {
		try {
			connection.rollback();
			// Restores auto-commit, ending the transaction that prepareStatement began; commit
			// does the same after committing.
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't rollback", e);
		}
	}
	
	public void commit() {
		try {
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't commit", e);
		}
	}
	
	/**
	 * Binds value to the 1-based parameter index with an explicit java.sql.Types code, and binds a
	 * null value as SQL NULL of that type.
	 */
	public void addObject(int index, Object value, int type) {
		if (statement == null) return;
		try {
			if (addNull(index, type, value)) return;
			statement.setObject(index, value, type);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set object", e);
		}
	}
	
	public void addBoolean(int index, Boolean value) {
		if (statement == null) return;
		try {
			// addNull must run first, because unboxing a null Boolean for setBoolean would throw
			// NullPointerException; the same holds for the other boxed setters.
			if (addNull(index, Types.BOOLEAN, value)) return;
			statement.setBoolean(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set boolean", e);
		}
	}
	
	public void addByte(int index, Byte value) {
		if (statement == null) return;
		try {
			if (addNull(index, Types.TINYINT, value)) return;
			statement.setByte(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set byte", e);
		}
	}
	
	public void addShort(int index, Short value) {
		if (statement == null) return;
		try {
			if (addNull(index, Types.SMALLINT, value)) return;
			statement.setShort(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set short", e);
		}
	}
	
	public void addInt(int index, Integer value) {
		if (statement == null) return;
		try {
			if (addNull(index, Types.INTEGER, value)) return;
			statement.setInt(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set int", e);
		}
	}
	
	public void addLong(int index, Long value) {
		if (statement == null) return;
		try {
			if (addNull(index, Types.BIGINT, value)) return;
			statement.setLong(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set long", e);
		}
	}
	
	public void addFloat(int index, Float value) {
		if (statement == null) return;
		try {
			if (addNull(index, Types.REAL, value)) return;
			statement.setFloat(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set float", e);
		}
	}
	
	public void addDouble(int index, Double value) {
		if (statement == null) return;
		try {
			if (addNull(index, Types.DOUBLE, value)) return;
			statement.setDouble(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set double", e);
		}
	}
	
	public void addString(int index, String value) {
		if (statement == null) return;
		try {
			if (addNull(index, Types.VARCHAR, value)) return;
			statement.setString(index, value);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set string", e);
		}
	}
	
	public void addDate(int index, Date date, Calendar calendar) {
		if (statement == null) return;
		try {
			// Without a calendar the driver uses its default time zone; with one, the calendar's
			// zone is used to build the value.
			if (calendar == null) statement.setDate(index, date);
			else statement.setDate(index, date, calendar);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set date", e);
		}
	}
	
	public void addTime(int index, Time time, Calendar calendar) {
		if (statement == null) return;
		try {
			if (calendar == null) statement.setTime(index, time);
			else statement.setTime(index, time, calendar);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set time", e);
		}
	}
	
	public void addTimestamp(int index, Timestamp timestamp, Calendar calendar) {
		if (statement == null) return;
		try {
			if (calendar == null) statement.setTimestamp(index, timestamp);
			else statement.setTimestamp(index, timestamp, calendar);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set date", e);
		}
	}
	
	/**
	 * Returns true when o was null and NULL was bound, telling the caller to skip its own setter;
	 * false leaves the parameter unset.
	 */
	public boolean addNull(int index, int type, Object o) {
		if (o != null) return false;
		this.addNull(index, type);
		return true;
	}
	
	public void addNull(int index, int type) {
		if (statement == null) return;
		try {
			statement.setNull(index, type);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't set null", e);
		}
	}
	
	// ------------------------------------------------------------------------------------------------------
	// STATIC
	
	public static final SQLManager connectMySQL(TaigaPlugin plugin, String host, String user,
			String password, String database) throws SQLException {
		// 3306 is the standard MySQL and MariaDB port, used by both short connect methods.
		return connectMySQL(plugin, host, 3306, user, password, database);
	}
	
	public static final SQLManager connectMySQL(TaigaPlugin plugin, String host, int port, String user,
			String password, String database) throws SQLException {
		final MysqlDataSource dataSource = new MysqlDataSource();
		Properties properties = new Properties();
		// The time zone is read from the mysql-timezone entry of config.yml through
		// TaigaPlugin.getPlugin, not from the plugin passed in.
		String serverTimezone = TaigaPlugin.getPlugin(TaigaPlugin.class)
				.getConfig("config.yml")
				.getString("mysql-timezone");
		properties.setProperty("serverTimezone", serverTimezone);
		// serverTimezone tells the MySQL driver which zone the server's dates and times are in.
		dataSource.initializeProperties(properties);
		dataSource.setUser(user);
		dataSource.setPassword(password);
		dataSource.setServerName(host);
		dataSource.setPort(port);
		dataSource.setDatabaseName(database);
		return new SQLManager(DataType.MYSQL, plugin, dataSource);
	}
	
	public static final SQLManager connectSQLite(TaigaPlugin plugin, String path) throws SQLException {
		final SQLiteDataSource dataSource = new SQLiteDataSource();
		dataSource.setUrl("jdbc:sqlite:" + path);
		return new SQLManager(DataType.SQLITE, plugin, dataSource);
	}
	
	public static final SQLManager connectMariaDB(TaigaPlugin plugin, String host, String user,
			String password, String database) throws SQLException {
		return connectMariaDB(plugin, host, 3306, user, password, database);
	}
	
	public static final SQLManager connectMariaDB(TaigaPlugin plugin, String host, int port, String user,
			String password, String database) throws SQLException {
		// Unlike connectMySQL, no server time zone is set here.
		final MariaDbDataSource dataSource = new MariaDbDataSource();
		dataSource.setUser(user);
		dataSource.setPassword(password);
		dataSource.setServerName(host);
		dataSource.setPort(port);
		dataSource.setDatabaseName(database);
		return new SQLManager(DataType.MARIADB, plugin, dataSource);
	}
		
	public static final void init() {
	}
	
	// ------------------------------------------------------------------------------------------------------
	
	public static enum DataType {
		
		MYSQL("MySQL"),
		SQLITE("SQLite"),
		MARIADB("MariaDB");
		
		/**
		 * Readable name used in log messages, such as the failed-reconnect error.
		 */
		public final String displayname;
		
		private DataType(String displayname) {
			this.displayname = displayname;
		}
		
	}
	
}
