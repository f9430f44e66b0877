package psdi.script.industrysolution;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import psdi.configure.DbMetadata;

/**
 * Stand-in for the host's upgrade framework: the base of an industry solution's upgrade script.
 * A script fills the arrays below in init(); process() then runs the base steps on them.
 */
public class AutoUpgradeTemplateIS
{
	protected Connection con;
	protected PrintStream stdout;
	protected DbMetadata util;
	/** 1 Oracle, 2 SQL Server, 3 DB2, as util.dbIn. */
	protected int dbIn;

	protected String scriptFileName;
	/** Each entry is {table}, {index number}, {key columns}. */
	protected String newUniqueIndexArray[][][];
	protected String newIndexArray[][][];
	protected String changeViews[];

	public AutoUpgradeTemplateIS(Connection con)
		throws Exception
	{
		this(con, System.out);
	}

	public AutoUpgradeTemplateIS(Connection con, PrintStream _stdout)
		throws Exception
	{
		// Set here, not in init(): scripts use util before their own work, and some never call
		// super.init().
		this.con = con;
		stdout = _stdout;
		util = new DbMetadata(con);
		dbIn = util.dbIn;
	}

	public AutoUpgradeTemplateIS(Connection con, HashMap params, PrintStream _stdout)
		throws Exception
	{
		this(con, _stdout);
	}

	/** What the host calls to run a script. */
	public void run()
		throws Exception
	{
		init();
		process();
	}

	protected void init()
		throws Exception
	{
	}

	protected void process()
		throws Exception
	{
		newUniqueIndexes();
		createIndexes(newIndexArray, false);
		if(changeViews != null)
		{
			for(int i = 0; i < changeViews.length; i++)
				standIn("rebuild view " + changeViews[i]);
		}
	}

	protected void newUniqueIndexes()
		throws Exception
	{
		createIndexes(newUniqueIndexArray, true);
	}

	/** A null array means nothing to build. */
	private void createIndexes(String entries[][][], boolean unique)
		throws Exception
	{
		if(entries != null)
		{
			for(int i = 0; i < entries.length; i++)
				createIndex(entries[i], unique);
		}
	}

	/** Builds the index natively and records it, with its columns, in the host's metadata. */
	private void createIndex(String entry[][], boolean unique)
		throws Exception
	{
		String table = entry[0][0];
		String name = (table + "_NDX" + entry[1][0]).toUpperCase();
		executeSql("create " + (unique ? "unique " : "") + "index " + name + " on " + table + " (" + String.join(", ", entry[2]) + ")");
		PreparedStatement ps = con.prepareStatement("insert into maxsysindexes (name, tbname, uniquerule) values (?, ?, ?)");
		ps.setString(1, name);
		ps.setString(2, table);
		ps.setString(3, unique ? "U" : "D");
		ps.executeUpdate();
		ps.close();
		ps = con.prepareStatement("insert into maxsyskeys (ixname, colname, colseq) values (?, ?, ?)");
		for(int i = 0; i < entry[2].length; i++)
		{
			ps.setString(1, name);
			ps.setString(2, entry[2][i]);
			ps.setInt(3, i + 1);
			ps.executeUpdate();
		}
		ps.close();
	}

	public void executeSql(String sql)
		throws Exception
	{
		stdout.println(sql);
		Statement st = con.createStatement();
		try
		{
			st.execute(sql);
		}
		finally
		{
			st.close();
		}
	}

	public void executeSql(ArrayList sqls)
		throws Exception
	{
		for(int i = 0; i < sqls.size(); i++)
			executeSql((String)sqls.get(i));
	}

	/**
	 * Alters the native column to the type its maxattribute row gives, in SQL Server's form, its
	 * only caller's database.
	 */
	protected void nativeAlterColumnSub(String table, String attribute)
		throws Exception
	{
		HashMap attr = (HashMap)((TreeMap)util.getAttributeMeta(table.toUpperCase(), false, true, false, false, false, null).get("$MAXATTRIBUTES")).get(attribute);
		String maxtype = attr.get("MAXTYPE").toString();
		String type;
		if(maxtype.equals("YORN"))
			type = "smallint";
		else if(maxtype.equals("ALN") || maxtype.equals("UPPER"))
			type = "varchar(" + attr.get("LENGTH") + ")";
		else if(maxtype.equals("DATETIME"))
			type = "datetime";
		else
			throw new SQLException("No native type for maxtype " + maxtype);
		String nullable = "1".equals(String.valueOf(attr.get("REQUIRED"))) ? "not null" : "null";
		executeSql("alter table " + table.toLowerCase() + " alter column " + attribute.toLowerCase() + " " + type + " " + nullable);
	}

	// What only the real host and database do: each writes the one line that names it.

	protected void enableTableRichTextSearch(String table)
	{
		standIn("enable text search on table " + table);
	}

	protected void enableTableColRichTextSearch(String table, String column, int type)
	{
		standIn("enable text search on column " + table + "." + column + ", type " + type);
	}

	protected void rebuildTable(String table)
	{
		standIn("reorganise table " + table);
	}

	private void standIn(String what)
	{
		stdout.println("stand-in, done by the host: " + what);
	}
}
