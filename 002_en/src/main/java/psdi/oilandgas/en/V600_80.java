/*
 * Upgrade step that layers database-specific schema work on top of the base upgrade template,
 * choosing its work by the value of dbIn. When dbIn is 2, init adds ROWSTAMP column entries for
 * the PLUSGIMPROVE view to both view-column metadata tables and records that view in changeViews.
 * After the base processing, process then runs the native column alteration for a fixed list of
 * table and attribute pairs, but only for attributes found in that table's metadata. When dbIn is
 * 3, process rebuilds three whole tables instead, and for any other value only the base template's
 * work runs.
 */
package psdi.oilandgas.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

/**
 * The three constructors only forward their arguments to the matching superclass constructor.
 */
public class V600_80 extends AutoUpgradeTemplateIS implements UpgConstants
{
	public V600_80(Connection pcCon) throws Exception
	{
		super(pcCon);
	}

	public V600_80(Connection pcCon, PrintStream pcPrintWriter) throws Exception
	{
		super(pcCon, pcPrintWriter);
	}

	public V600_80(Connection pcCon, HashMap pcInOutPuts, PrintStream pcPrintWriter) throws Exception
	{
		super(pcCon, pcInOutPuts, pcPrintWriter);
	}

	protected void init() throws Exception
	{
		scriptFileName = "V600_80";
		if(dbIn == 2)
		{
			ArrayList pcSqlS = new ArrayList();
			// Each insert maps PLUSGIMPROVE.ROWSTAMP to WORKORDER.ROWSTAMP and takes its id from
			// its own sequence; the config copy also carries changed = 'N'.
			pcSqlS.add("insert into maxviewcolumn (viewname, viewcolumnname, samestorageas,tablename, tablecolumnname,maxviewcolumnid) values('PLUSGIMPROVE','ROWSTAMP', null,'WORKORDER', 'ROWSTAMP',maxviewcolumnseq.nextval)");
			pcSqlS.add("insert into maxviewcolumncfg (viewname, viewcolumnname, samestorageas,tablename, tablecolumnname,changed,maxviewcolumnid) values('PLUSGIMPROVE','ROWSTAMP', null,'WORKORDER', 'ROWSTAMP','N',maxviewcolumncfgseq.nextval)");

			executeSql(pcSqlS);
			// changeViews is set only after both inserts have run, and it names just the view
			// those new ROWSTAMP rows belong to.
			changeViews = new String[]{"PLUSGIMPROVE"};
		}
	}

	protected void process() throws Exception
	{
		// The base template's processing runs first, so every per-database step below comes after
		// it.
		super.process();
		if(dbIn == 2)
		{
			//PLUSGCRITTOQUAL (WORKORDER), PLUSGDEFMEASREQ (WORKORDER), PLUSGREVIEWED (WORKORDER), PLUSGEDITBENEFIT (WPEDITSETTING), PLUSGDEFECTELIM (TICKET), PLUSGHIGHCONTEXT (TICKET), PLUSGISDEFECT (TICKET), PLUSGISINVESTIG (TICKET), PLUSGINVESTREQD (TICKET), PLUSGROOTCAUSEIDEN (TICKET)
			checkYORNTypes("WORKORDER", "PLUSGCRITTOQUAL");
			checkYORNTypes("WORKORDER", "PLUSGDEFMEASREQ");
			checkYORNTypes("WORKORDER", "PLUSGREVIEWED");
			checkYORNTypes("WPEDITSETTING", "PLUSGEDITBENEFIT");

			checkYORNTypes("TICKET", "PLUSGACCEPTINC");
			checkYORNTypes("TICKET", "PLUSGANALYSISCOMP");
			checkYORNTypes("TICKET", "PLUSGDEFECTELIM");
			checkYORNTypes("TICKET", "PLUSGHIGHCONTEXT");
			checkYORNTypes("TICKET", "PLUSGINVESTREQD");
			checkYORNTypes("TICKET", "PLUSGISDEFECT");
			checkYORNTypes("TICKET", "PLUSGISINVESTIG");
			checkYORNTypes("TICKET", "PLUSGROOTCAUSEIDEN");

			//PLUSGISLESSLEARNED (TICKET, SOLUTION), PLUSGISLOCALSOLN (SOLUTION), PLUSGISLOCAL (TICKET), PLUSGISREGIONAL (TICKET), PLUSGISREGSOLN (SOLUTION), PLUSGISREVIEWREQD (TICKET), PLUSGLOCALAPP (SOLUTION), PLUSGMANRCFA (TICKET)
			checkYORNTypes("TICKET", "PLUSGISLESSLEARNED");
			checkYORNTypes("SOLUTION", "PLUSGISLESSLEARNED");
			checkYORNTypes("SOLUTION", "PLUSGISLOCALSOLN");
			checkYORNTypes("TICKET", "PLUSGISLOCAL");
			checkYORNTypes("TICKET", "PLUSGISREGIONAL");
			checkYORNTypes("SOLUTION", "PLUSGISREGSOLN");
			checkYORNTypes("TICKET", "PLUSGISREVIEWREQD");
			checkYORNTypes("SOLUTION", "PLUSGLOCALAPP");
			checkYORNTypes("TICKET", "PLUSGMANRCFA");

			//PLUSGRCFAAPP (TICKET), PLUSGRELATETOLOCAL (TICKET), PLUSGRELTOREGIONAL (TICKET), PLUSGREPORTABLE (TICKET), PLUSGSTRATEGIC (TICKET), PLUSGGLOBALAPP (SOLUTION), PLUSGISGLOBALSOLN (SOLUTION), PLUSGOWNERAPP (SOLUTION), PLUSGOWNERGROUPAPP (SOLUTION), PLUSGREGIONALAPP (SOLUTION), WODEFAULT (PLUSGASSETREG)
			checkYORNTypes("TICKET", "PLUSGRCFAAPP");
			checkYORNTypes("TICKET", "PLUSGRELATETOLOCAL");
			checkYORNTypes("TICKET", "PLUSGRELTOREGIONAL");
			checkYORNTypes("TICKET", "PLUSGREPORTABLE");
			checkYORNTypes("TICKET", "PLUSGSTRATEGIC");

			checkYORNTypes("SOLUTION", "PLUSGGLOBALAPP");
			checkYORNTypes("SOLUTION", "PLUSGISGLOBALSOLN");
			checkYORNTypes("SOLUTION", "PLUSGOWNERAPP");
			checkYORNTypes("SOLUTION", "PLUSGOWNERGROUPAPP");
			checkYORNTypes("SOLUTION", "PLUSGREGIONALAPP");

			checkYORNTypes("PLUSGASSETREG", "WODEFAULT");
			checkYORNTypes("PLUSGJOBPLANREG", "WODEFAULT");
			checkYORNTypes("PLUSGLOCREG", "WODEFAULT");

			checkYORNTypes("PLUSGREGULATION", "SAFETYCASE");

			checkYORNTypes("PERSON", "PLUSGRCFAAPPROVER");
			checkYORNTypes("PERSON", "PLUSGSOLNAPPROVER");
			checkYORNTypes("JOBPLAN", "PLUSGIMPROVEPLAN");
		}
		else if(dbIn == 3)
		{
			// For dbIn 3 no attribute is checked one by one; the three tables are rebuilt as a
			// whole.
			rebuildTable("LOCATIONS");
			rebuildTable("ORGANIZATION");
			rebuildTable("SOLUTION");
		}
	}

	public void executeSql(String pcSql) throws Exception
	{
		if(dbIn == 2)
		{
			// When dbIn is 2, each single statement is rewritten by CommonShell.reformatForSqlsvr
			// before the base executeSql runs it; for other values it passes through unchanged.
			pcSql = CommonShell.reformatForSqlsvr(con, pcSql);
		}
		super.executeSql(pcSql);
	}

	protected void checkYORNTypes(String tableName, String att) throws Exception
	{
		// Only the table name is upper-cased for the metadata lookup, while att is later compared
		// exactly, case included, against each ATTRIBUTENAME value.
		TreeMap maxAtts = (TreeMap)util.getAttributeMeta(tableName.toUpperCase(), false, true, false, false, false, null).get("$MAXATTRIBUTES");
		for(Object key : maxAtts.keySet())
		{
			HashMap maxAtt = (HashMap)maxAtts.get(key);
			// A pair whose attribute is absent from the table's metadata is skipped with no
			// alteration; for example, checkYORNTypes("TICKET", "X") with no X attribute walks
			// every entry and returns.
			if(att.equals(maxAtt.get("ATTRIBUTENAME").toString()))
			{
				//the column is altered on every database type except 3
				if(dbIn != 3)
				{
					nativeAlterColumnSub(tableName, att);
				}
				// The loop stops at the first matching entry, so one call alters the column at
				// most once.
				break;
			}
		}
	}
}
