package com.db.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in, not part of the library: Java members behind the H2 aliases that db/h2-mssqlserver.sql
 * defines, so that H2 in MODE=MSSQLServer answers what MSSqlBuilder sends to a SQL Server.
 */
public class SqlServerProcedures {

	/**
	 * sp_addextendedproperty name, value, level0type, level0name, level1type, level1name,
	 * level2type, level2name: records the property in sys.extended_properties, replacing an
	 * earlier value of the same property on the same object.
	 */
	public static void addExtendedProperty(Connection conn, String name, String value, String level0type,
			String level0name, String level1type, String level1name, String level2type, String level2name)
			throws SQLException {
		try (PreparedStatement delete = conn.prepareStatement("DELETE FROM sys.extended_properties WHERE name = ?"
				+ " AND object_name IS NOT DISTINCT FROM ? AND column_name IS NOT DISTINCT FROM ?")) {
			delete.setString(1, name);
			delete.setString(2, level1name);
			delete.setString(3, level2name);
			delete.executeUpdate();
		}
		try (PreparedStatement insert = conn.prepareStatement(
				"INSERT INTO sys.extended_properties(NAME, [VALUE], OBJECT_NAME, COLUMN_NAME) VALUES (?, ?, ?, ?)")) {
			insert.setString(1, name);
			insert.setString(2, value);
			insert.setString(3, level1name);
			insert.setString(4, level2name);
			insert.executeUpdate();
		}
	}

	/**
	 * A smallint as SQL Server's driver gives it (java.lang.Short); H2 gives Integer for its own
	 * SMALLINT, so the value is handed over as a Java object.
	 */
	public static Object smallint(int value) {
		return Short.valueOf((short) value);
	}
}
