/*
 * Wraps a connection's DatabaseMetaData, obtained through SQLManager.getMetaData, to list tables,
 * columns and indexes as SQLResult objects and to test whether a table or column exists. The get
 * methods pass names to JDBC as LIKE-style patterns and return null on failure. The has methods
 * escape the names first so they match exactly, then read and close the lookup through found.
 */
package eu.ixtator.core.sql;

import eu.ixtator.core.TaigaPlugin;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class SQLMetaData {
	
	private final TaigaPlugin plugin;
	
	private final DatabaseMetaData metaData;
	
	SQLMetaData(TaigaPlugin plugin, DatabaseMetaData metaData) {
		this.plugin = plugin;
		this.metaData = metaData;
	}
	
	public final SQLResult getTables(String tableName) {
		ResultSet result = null;
		try {
			// Null catalog and schema search everywhere, and null types match every table type; in
			// tableName, "_" and "%" act as wildcards.
			result = metaData.getTables(null, null, tableName, null);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get tables", e);
			return null;
		}
		return new SQLResult(plugin, result);
	}
	
	public final boolean hasTable(String tableName) throws IllegalArgumentException {
		if (tableName == null) throw new IllegalArgumentException("Table name cannot be null");
		// The name is escaped, so it matches only itself.
		return found(getTables(escape(tableName)));
	}
	
	public final SQLResult getColumns(String tableName, String columnName) {
		ResultSet result = null;
		try {
			result = metaData.getColumns(null, null, tableName, columnName);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get tables", e);
			return null;
		}
		return new SQLResult(plugin, result);
	}
	
	public final boolean hasColumn(String tableName, String columnName) throws IllegalArgumentException {
		if (tableName == null) throw new IllegalArgumentException("Table name cannot be null");
		if (columnName == null) throw new IllegalArgumentException("Column name cannot be null");
		return found(getColumns(escape(tableName), escape(columnName)));
	}
	
	/**
	 * True when the lookup has at least one row; false also when it failed. The result is closed.
	 */
	private boolean found(SQLResult lookup) {
		// try-with-resources accepts a null resource and simply skips closing it.
		try (ResultSet result = lookup == null ? null : lookup.result) {
			return result != null && result.next();
		} catch (SQLException e) {
			plugin.logger.error("Couldn't read metadata", e);
			return false;
		}
	}
	
	/**
	 * Escapes "_" and "%", so a name used as a pattern matches only itself.
	 */
	private String escape(String name) {
		try {
			String escape = metaData.getSearchStringEscape();
			// The escape itself is doubled first, because doing it after the other two would
			// double the escapes just added. With a backslash escape, my_table becomes my\_table.
			return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
		} catch (SQLException e) {
			// Without an escape string the name is used as is, so any "_" or "%" in it still act
			// as wildcards.
			return name;
		}
	}
	
	public final SQLResult getConstraints(String tableName, boolean unique) {
		ResultSet result = null;
		try {
			// unique set to true limits the rows to unique indexes; the last true lets the driver
			// return approximate or cached statistics.
			result = metaData.getIndexInfo(null, null, tableName, unique, true);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get constraints");
			return null;
		}
		return new SQLResult(plugin, result);
	}
	
}
