/*
 * Wraps a ResultSet so rows can be stepped and columns read by name without handling SQLException;
 * a failed read is logged and yields false or null. The boolean and number getters return boxed
 * types, so a SQL NULL comes back as null instead of the 0 or false that JDBC gives for it, and
 * getUUID parses a text column. The class has no close method, so the public result field is the
 * way to close the underlying result.
 */
package eu.ixtator.core.sql;

import eu.ixtator.core.TaigaPlugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public final class SQLResult {
	
	private final TaigaPlugin plugin;
	
	public final ResultSet result;
	
	SQLResult(TaigaPlugin plugin, ResultSet result) {
		this.plugin = plugin;
		this.result = result;
	}
	
	public final boolean isBeforeFirst() {
		try {
			// Before the first next call this is true only if there is at least one row, so it can
			// test for an empty result without moving the cursor.
			return result.isBeforeFirst();
		} catch (SQLException e) {
			plugin.logger.error("Couldn't iterate over SQLResult");
			return false;
		}
	}
	
	public final boolean next() {
		try {
			// Returns false on error as well as after the last row, so a while (next()) loop
			// simply stops.
			return result.next();
		} catch (SQLException e) {
			plugin.logger.error("Couldn't iterate over ResultSet", e);
			return false;
		}
	}
	
	public final Object getObject(String column) {
		try {
			return result.getObject(column);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get object", e);
			return null;
		}
	}
	
	public final Boolean getBoolean(String column) {
		try {
			// getBoolean gives false for SQL NULL and nullIfWasNull tells the two apart; the
			// numeric getters below work the same way with 0.
			return nullIfWasNull(result, result.getBoolean(column));
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get object", e);
			return null;
		}
	}
	
	public final Byte getByte(String column) {
		try {
			return nullIfWasNull(result, result.getByte(column));
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get byte", e);
			return null;
		}
	}
	
	public final Short getShort(String column) {
		try {
			return nullIfWasNull(result, result.getShort(column));
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get short", e);
			return null;
		}
	}
	
	public final Integer getInt(String column) {
		try {
			return nullIfWasNull(result, result.getInt(column));
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get int", e);
			return null;
		}
	}
	
	public final Long getLong(String column) {
		try {
			return nullIfWasNull(result, result.getLong(column));
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get long", e);
			return null;
		}
	}
	
	public final Float getFloat(String column) {
		try {
			return nullIfWasNull(result, result.getFloat(column));
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get float", e);
			return null;
		}
	}
	
	public final Double getDouble(String column) {
		try {
			return nullIfWasNull(result, result.getDouble(column));
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get double", e);
			return null;
		}
	}
	
	public final String getString(String column) {
		try {
			// getString already returns null for SQL NULL, so no wasNull check is needed.
			return result.getString(column);
		} catch (SQLException e) {
			plugin.logger.error("Couldn't get string", e);
			return null;
		}
	}
	
	public final UUID getUUID(String column) {
		try {
			if (column == null) return null;
			// getString logs and returns null on a read error, so only a malformed value such as
			// "abc" reaches the catch below.
			String value = getString(column);
			if (value == null) return null;
			return UUID.fromString(value);
		} catch (IllegalArgumentException e) {
			plugin.logger.error("Couldn't parse string to UUID");
			return null;
		}
	}
	
	// ------------------------------------------------------------------------------------------------------
	// PRIVATE
	
	private final <T> T nullIfWasNull(ResultSet result, T value) throws SQLException {
		// wasNull reports on the column read last, so it must follow that read directly; the value
		// argument is evaluated before this body runs, which keeps that order. Example: an INT
		// NULL reads as 0, wasNull is true, and null is returned.
		return result.wasNull() ? null : value;
	}
	
}
