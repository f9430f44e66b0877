/*
 * Upgrades the database schema and its metadata for a set of regulation tables, with separate SQL
 * for each value of dbIn and most work skipped when dbIn is 3. init records the script name, drops
 * older native indexes that match given column sets, and fills the arrays of unique indexes and
 * views that the superclass reads. process widens one column, marks status fields required, fills
 * their null rows, and then makes them NOT NULL. newUniqueIndexes runs the inherited index step
 * first and then turns on rich text search for some tables and columns.
 */
package psdi.oilandgas.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.TreeMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V600_32 extends AutoUpgradeTemplateIS
	implements UpgConstants
{

	public V600_32(Connection con)
		throws Exception
	{
		super(con);
	}

	public V600_32(Connection con, PrintStream _stdout)
		throws Exception
	{
		super(con, _stdout);
	}

	public V600_32(Connection con, HashMap params, PrintStream _stdout)
		throws Exception
	{
		super(con, params, _stdout);
	}

	/**
	 * Fills the upgrade tables for this script. Old indexes are dropped first, so that any index
	 * on the same columns is already gone when the new unique indexes are built from
	 * newUniqueIndexArray.
	 */
	public void init()
		throws Exception
	{
		super.init();
		// Set after super.init(), so this value replaces anything the parent's init wrote to this
		// field.
		scriptFileName = "V600_32";
		if(dbIn != 3)
			deletePreviousIndexes();
		// Each entry is three string arrays: the table name, a numeric string, and the ordered key
		// columns. For example, the second entry gives PLUSGASSETREG, "2" and four columns that
		// start with PLUSGREGULATIONID. Most tables have two entries, one for the single ID column
		// and one for the composite key.
		newUniqueIndexArray = new String[][][] {
			new String[][] {
				new String[] {
					"PLUSGASSETREG"
				}, new String[] {
					"1"
				}, new String[] {
					"PLUSGASSETREGID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGASSETREG"
				}, new String[] {
					"2"
				}, new String[] {
					"PLUSGREGULATIONID", "ORGID", "SITEID", "ASSETNUM"
				}
			}, new String[][] {
				new String[] {
					"PLUSGCFW"
				}, new String[] {
					"2"
				}, new String[] {
					"PLUSGCFWID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGCFW"
				}, new String[] {
					"3"
				}, new String[] {
					"ORGID", "SITEID", "CFWNUM"
				}
			}, new String[][] {
				new String[] {
					"PLUSGJOBPLANREG"
				}, new String[] {
					"1"
				}, new String[] {
					"PLUSGJOBPLANREGID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGJOBPLANREG"
				}, new String[] {
					"2"
				}, new String[] {
					"PLUSGREGULATIONID", "ORGID", "SITEID", "JPNUM"
				}
			}, new String[][] {
				new String[] {
					"PLUSGLOCREG"
				}, new String[] {
					"1"
				}, new String[] {
					"PLUSGLOCREGID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGLOCREG"
				}, new String[] {
					"2"
				}, new String[] {
					"PLUSGREGULATIONID", "ORGID", "SITEID", "LOCATION"
				}
			}, new String[][] {
				new String[] {
					"PLUSGMATRIXLIST"
				}, new String[] {
					"1"
				}, new String[] {
					"PLUSGMATRIXLISTID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGMATRIXLIST"
				}, new String[] {
					"2"
				}, new String[] {
					"ORGID", "RFWNUM", "FUNCTN", "ASSETLOCPRIORITY"
				}
			}, new String[][] {
				new String[] {
					"PLUSGREGULATION"
				}, new String[] {
					"2"
				}, new String[] {
					"PLUSGREGULATIONID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGREGULATION"
				}, new String[] {
					"3"
				}, new String[] {
					"ORGID", "SITEID", "REGULATIONID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGRFW"
				}, new String[] {
					"2"
				}, new String[] {
					"PLUSGRFWID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGRFW"
				}, new String[] {
					"3"
				}, new String[] {
					"ORGID", "RFWNUM", "FUNCTN"
				}
			}, new String[][] {
				new String[] {
					"PLUSGWOREG"
				}, new String[] {
					"1"
				}, new String[] {
					"PLUSGWOREGID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGWOREG"
				}, new String[] {
					"2"
				}, new String[] {
					"PLUSGREGULATIONID", "ORGID", "SITEID", "REFERENCENUM", "REFAPP"
				}
			}
		};
		// An empty array, so this script declares no non-unique indexes.
		newIndexArray = new String[0][][];
		changeViews = new String[] {
			"WOACTIVITY", "WOCHANGE", "WORELEASE"
		};
	}

	/**
	 * Removes a native index, together with its rows in maxsyskeys and maxsysindexes, for each
	 * listed table and column set that util reports as already indexed. Only init calls it, and
	 * only when dbIn is not 3.
	 */
	protected void deletePreviousIndexes()
		throws Exception
	{
		// Each entry pairs a one-element table array with the column array that the existing index
		// must cover, such as LOCATIONS with PLUSGPHYSLOC.
		String oldindexes[][][] = {
			new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGPHYSLOC"
				}
			}, new String[][] {
				new String[] {
					"PLUSGCFW"
				}, new String[] {
					"PLUSGCFWID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGCFW"
				}, new String[] {
					"DESCRIPTION"
				}
			}, new String[][] {
				new String[] {
					"PLUSGLOCREG"
				}, new String[] {
					"PLUSGLOCREGID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGASSETREG"
				}, new String[] {
					"PLUSGASSETREGID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGWOREG"
				}, new String[] {
					"PLUSGWOREGID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGREGULATION"
				}, new String[] {
					"DESCRIPTION"
				}
			}, new String[][] {
				new String[] {
					"PLUSGREGULATION"
				}, new String[] {
					"PLUSGREGULATIONID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGRFW"
				}, new String[] {
					"PLUSGRFWID"
				}
			}, new String[][] {
				new String[] {
					"PLUSGRFW"
				}, new String[] {
					"DESCRIPTION"
				}
			}
		};
		for(int xx = 0; xx < oldindexes.length; xx++)
		{
			String values[][] = oldindexes[xx];
			String tbname[] = values[0];
			String colNames[] = values[1];
			// Returns null when no native index covers these columns, and then the entry is
			// skipped with no SQL run.
			String ixname = util.nativeIndexExistsForColumns(tbname[0], colNames);
			if(ixname != null)
			{
				// With dbIn 1 the index is dropped by its bare name. With dbIn 2 the drop uses the
				// lower-case table.index form. For any other value no DROP runs, but the two
				// metadata deletes below still run.
				if(dbIn == 1)
					executeSql("drop index " + ixname);
				else if(dbIn == 2)
					executeSql("drop index " + tbname[0].toLowerCase() + "." + ixname.toLowerCase());
				executeSql("delete from maxsyskeys where ixname = '" + ixname + "'");
				executeSql("delete from maxsysindexes where name = '" + ixname + "'");
			}
		}
	}

	/**
	 * Widens a column, but never narrows it. It scans the attribute metadata of the upper-cased
	 * table, and when an attribute named colName is shorter than colLength it raises the length in
	 * both maxattribute and maxattributecfg, then alters the physical column. For example, a
	 * current LENGTH of 20 with colLength "25" gives length 25 and varchar(25) or varchar2(25). A
	 * current LENGTH of 30 leaves everything as it is.
	 */
	protected void checkColumnLength(String tbName, String colName, String colLength)
		throws Exception
	{
		TreeMap coltree = util.getAttributeMeta(tbName.toUpperCase(), false, true, false, false, false, null);
		// Per-attribute info is kept under the $MAXATTRIBUTES key as a map from attribute to a
		// HashMap with ATTRIBUTENAME and LENGTH entries.
		TreeMap maxAtts = (TreeMap)coltree.get("$MAXATTRIBUTES");
		for(Object key : maxAtts.keySet())
		{
			HashMap attrInfo = (HashMap)maxAtts.get(key);
			String attrName = attrInfo.get("ATTRIBUTENAME").toString();
			// LENGTH has to be numeric text. A non-numeric value, like a non-numeric colLength,
			// throws NumberFormatException and stops the upgrade.
			int currLength = Integer.parseInt(attrInfo.get("LENGTH").toString());
			if(colName.equals(attrName) && currLength < Integer.parseInt(colLength))
			{
				executeSql("update maxattribute set length = " + Integer.parseInt(colLength) + " where objectname = '" + tbName.toUpperCase() + "' and attributename = '" + colName.toUpperCase() + "'");
				executeSql("update maxattributecfg set length = " + Integer.parseInt(colLength) + " where objectname = '" + tbName.toUpperCase() + "' and attributename = '" + colName.toUpperCase() + "'");
				// The physical ALTER uses dialect-specific syntax. For any dbIn other than 1 or 2,
				// only the metadata is changed.
				if(util.dbIn == 2)
					executeSql("alter table " + tbName.toLowerCase() + " alter column " + colName.toLowerCase() + " varchar(" + Integer.parseInt(colLength) + ")");
				else if(util.dbIn == 1)
					executeSql("alter table " + tbName.toUpperCase() + " modify " + colName.toUpperCase() + " varchar2(" + Integer.parseInt(colLength) + ")");
			}
		}
	}

	/**
	 * Sets required to '1' for the attribute in both maxattribute and maxattributecfg. Only the
	 * metadata changes; the physical NOT NULL is applied separately in process.
	 */
	protected void setRequired(String tbName, String colName)
		throws Exception
	{
		executeSql("update maxattribute set required = '1' where objectname = '" + tbName.toUpperCase() + "' and attributename = '" + colName.toUpperCase() + "'");
		executeSql("update maxattributecfg set required = '1' where objectname = '" + tbName.toUpperCase() + "' and attributename = '" + colName.toUpperCase() + "'");
	}

	/**
	 * Runs one ALTER COLUMN for each listed column, all lower-cased. For example, the first entry
	 * becomes "alter table locations alter column plusgcomcrit smallint not null". Only process
	 * calls it, in the dbIn 2 branch, because the statement uses that branch's syntax.
	 */
	protected void updateSQLColumnDataTypes()
		throws Exception
	{
		// Each entry is the table, the column, the target type and the nullability text. Most
		// entries are SMALLINT NOT NULL; PLUSGRISKLEVEL, PLUSGSAFINTEGLEV and DISPLAYSEQUENCE stay
		// nullable.
		String columns[][][] = {
			new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGCOMCRIT"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGENVCRIT"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGEXREGISTERED"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGPERMITREQ"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGRISKASSESSED"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGRISKLEVEL"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NULL"
				}
			}, new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGSAFETYCRIT"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"LOCATIONS"
				}, new String[] {
					"PLUSGSAFINTEGLEV"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NULL"
				}
			}, new String[][] {
				new String[] {
					"ORGANIZATION"
				}, new String[] {
					"PLUSGADDASSETSPEC"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"ORGANIZATION"
				}, new String[] {
					"PLUSGADDFAILCODE"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"PLUSGCFW"
				}, new String[] {
					"HASLD"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"PLUSGREGULATION"
				}, new String[] {
					"HASLD"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"PLUSGREGULATION"
				}, new String[] {
					"INSURANCEREQ"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"PLUSGRFW"
				}, new String[] {
					"DISPLAYSEQUENCE"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NULL"
				}
			}, new String[][] {
				new String[] {
					"PLUSGRFW"
				}, new String[] {
					"HASLD"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"PLUSGWOREG"
				}, new String[] {
					"REGAPPLIESTOWO"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"WORKORDER"
				}, new String[] {
					"PLUSGCOMCRIT"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"WORKORDER"
				}, new String[] {
					"PLUSGENVCRIT"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"WORKORDER"
				}, new String[] {
					"PLUSGMPOVERRIDE"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"WORKORDER"
				}, new String[] {
					"PLUSGREVIEWREQ"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"WORKORDER"
				}, new String[] {
					"PLUSGSAFETYCRIT"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}, new String[][] {
				new String[] {
					"WORKORDER"
				}, new String[] {
					"PLUSGTGTDATEMOD"
				}, new String[] {
					"SMALLINT"
				}, new String[] {
					"NOT NULL"
				}
			}
		};
		for(int i = 0; i < columns.length; i++)
		{
			String values[][] = columns[i];
			String tbName[] = values[0];
			String colName[] = values[1];
			String colType[] = values[2];
			String colNullable[] = values[3];
			executeSql("alter table " + tbName[0].toLowerCase() + " alter column " + colName[0].toLowerCase() + " " + colType[0].toLowerCase() + " " + colNullable[0].toLowerCase());
		}
	}

	/**
	 * Runs the inherited processing first, then the column changes for this script.
	 */
	protected void process()
		throws Exception
	{
		super.process();
		if(dbIn != 3)
		{
			// Makes sure PLUSGSOLOMONEQUIP holds at least 25 characters. A longer existing column
			// is left alone.
			checkColumnLength("LOCATIONS", "PLUSGSOLOMONEQUIP", "25");
			setRequired("PLUSGREGULATION", "STATUS");
			setRequired("PLUSGREGULATION", "STATUSDATE");
			// Rows with a null status get 'DRAFT' before the NOT NULL alters below run. Without
			// this step, those alters would fail on the existing null rows.
			executeSql("update plusgregulation set status = 'DRAFT' where status is null");
		}
		if(util.dbIn == 2)
		{
			// Null status dates are set to the current server time before statusdate becomes NOT
			// NULL, for the same reason as the status fill above.
			executeSql("update plusgregulation set statusdate = getdate() where statusdate is null");
			// The 8 in varchar(8) also limits the text that status can hold.
			executeSql("alter table plusgregulation alter column status varchar(8) not null");
			executeSql("alter table plusgregulation alter column statusdate datetime not null");
			updateSQLColumnDataTypes();
		}
		else if(util.dbIn == 1)
		{
			// The dbIn 1 branch mirrors the dbIn 2 branch with SYSDATE and MODIFY syntax, but it
			// does not call updateSQLColumnDataTypes.
			executeSql("update plusgregulation set statusdate = SYSDATE where statusdate is null");
			executeSql("alter table plusgregulation modify status varchar2(8) not null");
			executeSql("alter table plusgregulation modify statusdate date not null");
		}
	}

	/**
	 * Builds the inherited unique indexes first, then turns on rich text search. None of this runs
	 * when dbIn is 3.
	 */
	protected void newUniqueIndexes()
		throws Exception
	{
		super.newUniqueIndexes();
		if(dbIn != 3)
		{
			// Table-level rich text search is turned on only when util.dbIn is 2. The column-level
			// calls below run for every dbIn except 3.
			if(util.dbIn == 2)
			{
				enableTableRichTextSearch("PLUSGCFW");
				enableTableRichTextSearch("PLUSGREGULATION");
				enableTableRichTextSearch("PLUSGRFW");
			}
			enableTableColRichTextSearch("PLUSGCFW", "DESCRIPTION", 1);
			enableTableColRichTextSearch("PLUSGREGULATION", "DESCRIPTION", 1);
			enableTableColRichTextSearch("PLUSGRFW", "DESCRIPTION", 1);
			// LOCATIONS.PLUSGPHYSLOC gets mode argument 2, while the DESCRIPTION columns above get
			// 1.
			enableTableColRichTextSearch("LOCATIONS", "PLUSGPHYSLOC", 2);
		}
	}
}
