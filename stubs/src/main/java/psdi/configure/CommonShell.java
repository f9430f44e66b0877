package psdi.configure;

import java.sql.Connection;

/**
 * Stand-in for the host's upgrade framework: its helper that turns a statement into SQL Server's
 * form.
 */
public class CommonShell
{
	/**
	 * The one form callers write that SQL Server lacks is name.nextval, which becomes
	 * next value for name. Everything else is returned as it is.
	 */
	public static String reformatForSqlsvr(Connection con, String sql)
	{
		return sql.replaceAll("(\\w+)\\.nextval", "next value for $1");
	}
}
