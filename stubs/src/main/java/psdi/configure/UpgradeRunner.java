package psdi.configure;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

import psdi.script.industrysolution.AutoUpgradeTemplateIS;

/**
 * Does the host's part: its upgrade tool builds a script with a connection and runs it.
 * Arguments: a JDBC URL and the script's class name.
 */
public class UpgradeRunner
{
	public static void main(String args[])
		throws Exception
	{
		Connection con = DriverManager.getConnection(args[0]);
		try
		{
			con.setAutoCommit(false);
			AutoUpgradeTemplateIS script = (AutoUpgradeTemplateIS)Class.forName(args[1])
				.getConstructor(Connection.class, HashMap.class, PrintStream.class)
				.newInstance(con, new HashMap(), System.out);
			script.run();
			con.commit();
		}
		finally
		{
			con.close();
		}
	}
}
