package com.db.stub;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in, not part of the library: Java members behind the H2 aliases that db/h2-mssqlserver.sql
 * defines, so that H2 in MODE=MSSQLServer answers what MSSqlBuilder sends to a SQL Server.
 * Extended properties of a table (level 1) or column (level 2) are kept in that object's H2 remark,
 * so that they go with the object as under SQL Server; the level 0 (user or schema) is not checked.
 * Unlike SQL Server's, the procedures commit the open transaction (H2 runs COMMENT ON as DDL).
 */
public class SqlServerProcedures {

	/**
	 * sp_addextendedproperty name, value, level0type, level0name, level1type, level1name,
	 * level2type, level2name: refused, as by SQL Server, when the property exists already.
	 */
	public static void addExtendedProperty(Connection conn, String name, String value, String level0type,
			String level0name, String level1type, String level1name, String level2type, String level2name)
			throws SQLException {
		setExtendedProperty(conn, name, value, level0name, level1name, level2name, false);
	}

	/**
	 * sp_updateextendedproperty, with the arguments of sp_addextendedproperty: refused, as by SQL
	 * Server, when the property does not exist.
	 */
	public static void updateExtendedProperty(Connection conn, String name, String value, String level0type,
			String level0name, String level1type, String level1name, String level2type, String level2name)
			throws SQLException {
		setExtendedProperty(conn, name, value, level0name, level1name, level2name, true);
	}

	/**
	 * fn_listextendedproperty(name, level0type, level0name, level1type, level1name, level2type,
	 * level2name): rows objtype, objname, name, value of the table's properties (level2type NULL)
	 * or of its columns (level2name NULL for all); a NULL name lists every property.
	 */
	public static ResultSet listExtendedProperty(Connection conn, String name, String level0type, String level0name,
			String level1type, String level1name, String level2type, String level2name) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		for (String column : new String[] { "objtype", "objname", "name", "value" }) {
			result.addColumn(column, Types.VARCHAR, 7500, 0);
		}
		if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
			return result;
		}
		// A NULL level1name matches no table here, whereas SQL Server then lists the properties of
		// every table.
		try (PreparedStatement select = objects(conn, level1name, level2type != null, level2name)) {
			try (ResultSet rows = select.executeQuery()) {
				while (rows.next()) {
					Properties properties = properties(rows.getString(3));
					for (String key : properties.stringPropertyNames()) {
						if (name == null || name.equals(key)) {
							result.addRow(level2type == null ? "TABLE" : "COLUMN", rows.getString(level2type == null ? 1 : 2),
									key, properties.getProperty(key));
						}
					}
				}
			}
		}
		return result;
	}

	private static void setExtendedProperty(Connection conn, String name, String value, String level0name,
			String level1name, String level2name, boolean update) throws SQLException {
		// level1type and level2type are never read, so any named table or column is taken, where
		// SQL Server checks the given types.
		String object = level0name + "." + level1name + (level2name == null ? "" : "." + level2name);
		try (PreparedStatement select = objects(conn, level1name, level2name != null, level2name)) {
			try (ResultSet rows = select.executeQuery()) {
				if (!rows.next()) {
					throw new SQLException("Object is invalid. Extended properties are not permitted on '" + object
							+ "', or the object does not exist.", "42000", 15135);
				}
				Properties properties = properties(rows.getString(3));
				if (update && properties.getProperty(name) == null) {
					throw new SQLException("Property cannot be updated or deleted. Property '" + name
							+ "' does not exist for '" + object + "'.", "42000", 15217);
				}
				if (!update && properties.getProperty(name) != null) {
					throw new SQLException("Property cannot be added. Property '" + name + "' already exists for '"
							+ object + "'.", "42000", 15233);
				}
				properties.setProperty(name, value);
				StringWriter remark = new StringWriter();
				properties.store(remark, null);
				String target = "\"" + rows.getString(1).replace("\"", "\"\"") + "\""
						+ (level2name == null ? "" : ".\"" + rows.getString(2).replace("\"", "\"\"") + "\"");
				try (PreparedStatement comment = conn.prepareStatement(
						"COMMENT ON " + (level2name == null ? "TABLE " : "COLUMN ") + target + " IS ?")) {
					comment.setString(1, remark.toString());
					comment.execute();
				}
			} catch (IOException e) {
				throw new SQLException(e);
			}
		}
	}

	/**
	 * Rows table name (as H2 holds it), column name and remark of the table, or of its columns
	 * (column NULL for all).
	 */
	private static PreparedStatement objects(Connection conn, String table, boolean columns, String column)
			throws SQLException {
		PreparedStatement select = conn.prepareStatement(!columns
				? "SELECT TABLE_NAME, NULL, REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA()"
						+ " AND UPPER(TABLE_NAME) = UPPER(?)"
				: "SELECT TABLE_NAME, COLUMN_NAME, REMARKS FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = SCHEMA()"
						+ " AND UPPER(TABLE_NAME) = UPPER(?) AND (? IS NULL OR UPPER(COLUMN_NAME) = UPPER(?))"
						+ " ORDER BY ORDINAL_POSITION");
		select.setString(1, table);
		if (columns) {
			select.setString(2, column);
			select.setString(3, column);
		}
		return select;
	}

	private static Properties properties(String remark) throws SQLException {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(remark == null ? "" : remark));
		} catch (IOException e) {
			throw new SQLException(e);
		}
		return properties;
	}

	/**
	 * A smallint as SQL Server's driver gives it (java.lang.Short); H2 gives Integer for its own
	 * SMALLINT, so the value is handed over as a Java object.
	 */
	public static Object smallint(int value) {
		return Short.valueOf((short) value);
	}
}
