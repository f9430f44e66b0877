/*
 * Tests an upgrade script by loading a seeded schema into a fresh in-memory H2 database, whose
 * compatibility mode picks the database the script sees, then running the script and querying
 * native catalog views and metadata tables. open builds the database, upgrade runs the script with
 * an empty parameter map, prepare binds string arguments in order, and one reads the first column
 * of the first row. Each test opens its own connection, so no state carries between tests.
 */
package psdi.oilandgas.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.junit.Test;

public class V600_32Test
{
	private static final String LENGTH = "select length from maxattribute where objectname = ? and attributename = ?";

	/** A private in-memory database in the given mode, as the host's database before the upgrade. */
	private static Connection open(String mode)
		throws Exception
	{
		// An unnamed mem URL gives each connection its own database, so every test starts from the
		// freshly run seed script.
		return DriverManager.getConnection("jdbc:h2:mem:;MODE=" + mode + ";INIT=RUNSCRIPT FROM 'classpath:maxdb.sql'");
	}

	private static void upgrade(Connection con)
		throws Exception
	{
		new V600_32(con, new HashMap(), System.out).run();
	}

	private static PreparedStatement prepare(Connection con, String sql, String... args)
		throws Exception
	{
		PreparedStatement ps = con.prepareStatement(sql);
		// JDBC parameters are 1-based, so args[0] binds to the first placeholder.
		for(int i = 0; i < args.length; i++)
			ps.setString(i + 1, args[i]);
		return ps;
	}

	private static String one(Connection con, String sql, String... args)
		throws Exception
	{
		ResultSet rs = prepare(con, sql, args).executeQuery();
		// Null when the query returns no rows; count queries return one row, read as a decimal
		// string such as "0".
		return rs.next() ? rs.getString(1) : null;
	}

	/** The shipped old indexes, natively and in both metadata tables. */
	private static void assertOldIndexes(Connection con, String count)
		throws Exception
	{
		// Both index names are counted together in each of the three sources, and every source
		// must match the expected count.
		for(String sql : new String[] {"select count(*) from information_schema.indexes where index_name in (?, ?)", "select count(*) from maxsysindexes where name in (?, ?)", "select count(*) from maxsyskeys where ixname in (?, ?)"})
			assertEquals(sql, count, one(con, sql, "LOCATIONS_NDX1", "PLUSGCFW_NDX1"));
	}

	@Test
	public void oracleReplacesIndexesWidensAndRequiresStatus()
		throws Exception
	{
		Connection con = open("Oracle");
		upgrade(con);
		assertOldIndexes(con, "0");
		try
		{
			// The fail message shows this row repeats an existing key, so reaching fail means
			// nothing enforced uniqueness on ORGID, SITEID and CFWNUM.
			prepare(con, "insert into plusgcfw (plusgcfwid, orgid, siteid, cfwnum) values (2, ?, ?, ?)", "EAGLENA", "BEDFORD", "CFW1").executeUpdate();
			fail("a second PLUSGCFW row with the same ORGID, SITEID and CFWNUM was accepted");
		}
		catch(SQLException expected)
		{
		}
		// Metadata, its configuration copy and the native column all say 25.
		assertEquals("25", one(con, LENGTH, "LOCATIONS", "PLUSGSOLOMONEQUIP"));
		// The same query against the configuration copy, made by swapping the table name.
		assertEquals("25", one(con, LENGTH.replace("maxattribute", "maxattributecfg"), "LOCATIONS", "PLUSGSOLOMONEQUIP"));
		assertEquals("25", one(con, "select character_maximum_length from information_schema.columns where table_name = ? and column_name = ?", "LOCATIONS", "PLUSGSOLOMONEQUIP"));
		for(String table : new String[] {"maxattribute", "maxattributecfg"})
			assertEquals(table, "2", one(con, "select count(*) from " + table + " where objectname = ? and attributename in (?, ?) and required = 1", "PLUSGREGULATION", "STATUS", "STATUSDATE"));
		assertEquals("DRAFT", one(con, "select status from plusgregulation where regulationid = ?", "REG1"));
		// Existing rows must have no null STATUSDATE, matching the NOT NULL check that follows.
		assertEquals("0", one(con, "select count(*) from plusgregulation where statusdate is null"));
		assertEquals("0", one(con, "select count(*) from information_schema.columns where table_name = ? and column_name in (?, ?) and is_nullable = ?", "PLUSGREGULATION", "STATUS", "STATUSDATE", "YES"));
	}

	@Test
	public void sqlServerCorrectsYesNoColumns()
		throws Exception
	{
		Connection con = open("MSSQLServer");
		// H2 has no form of SQL Server's drop index table.index, so the old indexes go first.
		con.createStatement().execute("drop index LOCATIONS_NDX1");
		con.createStatement().execute("drop index PLUSGCFW_NDX1");
		upgrade(con);
		// Three of the listed columns stay nullable; the other nineteen become NOT NULL.
		String smallints = "select count(*) from information_schema.columns where data_type = ? and table_name not like ? and is_nullable = ?";
		// Excluding tables named MAX% leaves the metadata tables out, so only application SMALLINT
		// columns are counted.
		assertEquals("19", one(con, smallints, "SMALLINT", "MAX%", "NO"));
		assertEquals("3", one(con, smallints, "SMALLINT", "MAX%", "YES"));
	}

	@Test
	public void aLongerColumnIsNotNarrowed()
		throws Exception
	{
		Connection con = open("Oracle");
		// Raising the recorded length to 30 beforehand checks that the upgrade keeps it at 30
		// rather than setting 25.
		prepare(con, "update maxattribute set length = 30 where objectname = ? and attributename = ?", "LOCATIONS", "PLUSGSOLOMONEQUIP").executeUpdate();
		upgrade(con);
		assertEquals("30", one(con, LENGTH, "LOCATIONS", "PLUSGSOLOMONEQUIP"));
	}

	@Test
	public void db2OnlyBuildsTheUniqueIndexes()
		throws Exception
	{
		Connection con = open("DB2");
		upgrade(con);
		// Unlike under Oracle, both old indexes are still present after the upgrade.
		assertOldIndexes(con, "2");
		// Metadata and native catalog must agree on the number of unique indexes.
		assertEquals("16", one(con, "select count(*) from maxsysindexes where uniquerule = ?", "U"));
		assertEquals("16", one(con, "select count(*) from information_schema.indexes where index_type_name = ?", "UNIQUE INDEX"));
		// Under DB2 the length stays 20, STATUS stays optional and the null-status row survives.
		assertEquals("20", one(con, LENGTH, "LOCATIONS", "PLUSGSOLOMONEQUIP"));
		assertEquals("0", one(con, "select count(*) from maxattribute where objectname = ? and required = 1", "PLUSGREGULATION"));
		assertEquals("1", one(con, "select count(*) from plusgregulation where status is null"));
	}
}
