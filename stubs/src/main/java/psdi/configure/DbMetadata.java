package psdi.configure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host's upgrade framework: what a script asks of the database it upgrades, its
 * type, its native indexes and the host's attribute metadata.
 */
public class DbMetadata
{
	/** 1 Oracle, 2 SQL Server, 3 DB2. */
	public int dbIn;

	private Connection con;

	public DbMetadata(Connection con)
		throws SQLException
	{
		this.con = con;
		String name = con.getMetaData().getDatabaseProductName();
		// H2 stands in for the three databases; its compatibility mode says which one.
		if(name.equals("H2"))
			name = queryMode();
		if(name.startsWith("Oracle"))
			dbIn = 1;
		else if(name.startsWith("Microsoft SQL Server") || name.equals("MSSQLServer"))
			dbIn = 2;
		else if(name.startsWith("DB2"))
			dbIn = 3;
		else
			throw new SQLException("Not an Oracle, SQL Server or DB2 database: " + name);
	}

	private String queryMode()
		throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("select setting_value from information_schema.settings where setting_name = ?");
		try
		{
			ps.setString(1, "MODE");
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : "";
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * The name of the native index on the table whose columns are exactly these, in this order,
	 * or null when there is none.
	 */
	public String nativeIndexExistsForColumns(String table, String[] columns)
		throws SQLException
	{
		// Each index's columns, comma-separated; the driver returns them in key order.
		Map<String, String> indexes = new LinkedHashMap<String, String>();
		ResultSet rs = con.getMetaData().getIndexInfo(null, null, table, false, false);
		while(rs.next())
		{
			String name = rs.getString("INDEX_NAME");
			String keys = indexes.get(name);
			indexes.put(name, (keys == null ? "" : keys + ",") + rs.getString("COLUMN_NAME").toUpperCase());
		}
		rs.close();
		String wanted = String.join(",", columns).toUpperCase();
		for(Map.Entry<String, String> index : indexes.entrySet())
		{
			if(index.getValue().equals(wanted))
				return index.getKey();
		}
		return null;
	}

	/**
	 * Holds under "$MAXATTRIBUTES" the object's maxattribute rows by attribute name, each a map
	 * from upper-case column name to value. The flags and the last argument choose parts of the
	 * metadata that the scripts never ask for, so they are not read.
	 */
	public TreeMap getAttributeMeta(String object, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, Object other)
		throws SQLException
	{
		TreeMap attributes = new TreeMap();
		PreparedStatement ps = con.prepareStatement("select * from maxattribute where objectname = ?");
		try
		{
			ps.setString(1, object);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while(rs.next())
			{
				HashMap row = new HashMap();
				for(int i = 1; i <= md.getColumnCount(); i++)
					row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				attributes.put(rs.getString("ATTRIBUTENAME"), row);
			}
		}
		finally
		{
			ps.close();
		}
		TreeMap meta = new TreeMap();
		meta.put("$MAXATTRIBUTES", attributes);
		return meta;
	}
}
