package psdi.oilandgas.en;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.Test;

public class V600_80Test
{
	/** A private in-memory database in the given mode, upgraded by V600_80 as the host runs it. */
	private static Connection upgrade(String mode)
		throws Exception
	{
		Connection con = DriverManager.getConnection("jdbc:h2:mem:;MODE=" + mode + ";INIT=RUNSCRIPT FROM 'classpath:maxdb.sql'");
		new V600_80(con, new HashMap(), System.out).run();
		return con;
	}

	private static String one(Connection con, String sql, String... args)
		throws Exception
	{
		PreparedStatement ps = con.prepareStatement(sql);
		for(int i = 0; i < args.length; i++)
			ps.setString(i + 1, args[i]);
		ResultSet rs = ps.executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	/** The native type and nullability of a column, such as "SMALLINT NO". */
	private static String column(Connection con, String table, String column)
		throws Exception
	{
		return one(con, "select concat(data_type, ' ', is_nullable) from information_schema.columns where table_name = ? and column_name = ?", table, column);
	}

	@Test
	public void sqlServerRegistersRowstampAndCorrectsYesNoColumns()
		throws Exception
	{
		Connection con = upgrade("MSSQLServer");
		// Each id is the last one its sequence gave.
		assertEquals(one(con, "select next value for maxviewcolumnseq"), one(con, "select maxviewcolumnid + 1 from maxviewcolumn where viewname = ? and viewcolumnname = ? and tablename = ?", "PLUSGIMPROVE", "ROWSTAMP", "WORKORDER"));
		assertEquals(one(con, "select next value for maxviewcolumncfgseq"), one(con, "select maxviewcolumnid + 1 from maxviewcolumncfg where viewname = ? and viewcolumnname = ? and tablename = ?", "PLUSGIMPROVE", "ROWSTAMP", "WORKORDER"));
		assertEquals("SMALLINT NO", column(con, "WORKORDER", "PLUSGREVIEWED"));
		assertEquals("SMALLINT YES", column(con, "TICKET", "PLUSGISDEFECT"));
		assertEquals("SMALLINT YES", column(con, "SOLUTION", "PLUSGLOCALAPP"));
		// Not in the metadata, so left as it is.
		assertEquals("INTEGER YES", column(con, "TICKET", "PLUSGMANRCFA"));
	}

	@Test
	public void oracleChangesNothing()
		throws Exception
	{
		Connection con = upgrade("Oracle");
		assertEquals("0", one(con, "select (select count(*) from maxviewcolumn) + (select count(*) from maxviewcolumncfg)"));
		assertEquals("INTEGER YES", column(con, "WORKORDER", "PLUSGREVIEWED"));
	}
}
