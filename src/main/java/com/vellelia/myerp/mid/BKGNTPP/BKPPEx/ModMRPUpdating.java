/*
 * Two standalone schema and seed-data routines for planning, with no shared state. UpdateCalenar
 * chooses SQL by the context's database type. For PP_CALENDAR or PP_CALENDARDAY it looks each
 * required column up in the catalog and adds only the missing ones with ALTER TABLE.
 * CreateDefaultPlanConfig inserts a default plan configuration row when PP_PlanConfig has no row
 * with CorpID -1.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKPPEx;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Has no fields; UpdateCalenar needs an instance, while CreateDefaultPlanConfig is static.
 */
public class ModMRPUpdating 
{
	/**
	 * Only missing columns are added, since each one is checked in the catalog first; once all
	 * exist, repeated calls change nothing. Table names other than PP_CALENDAR and PP_CALENDARDAY
	 * do nothing, and database types other than 1, 2, 3 and 5 throw.
	 */
	public void UpdateCalenar(MBillContext context, String dbName) throws Throwable 
	{
		// Type 2 finds columns through sysCOLUMNS and object_id, and its definitions put Not Null
		// before the default.
		if (context.getDBType().intValue() == 2) 
		{
			if (dbName.equals("PP_CALENDAR")) 
			{
				// columnNames and columnDefs are parallel arrays, so each name pairs with the
				// definition at the same index. Adding a column means growing both arrays and
				// filling the same slot.
				String[] columnNames = new String[10];
				String[] columnDefs = new String[10];
				columnNames[0] = "WEEKDAY";
				columnDefs[0] = "VARCHAR(255) Not Null default '0111110'";
				columnNames[1] = "SPECIALDAY";
				columnDefs[1] = "VARCHAR(255) Not Null default ''";
				columnNames[2] = "WORKCLASS";
				columnDefs[2] = "VARCHAR(255) Not Null default ''";
				columnNames[3] = "VALIDDATE";
				columnDefs[3] = "datetime Not Null default '2006-10-01'";
				columnNames[4] = "INVALIDDATE";
				columnDefs[4] = "datetime Not Null default '2056-10-01'";
				columnNames[5] = "PERIODTYPE";
				columnDefs[5] = "INTEGER default -1";

				columnNames[6] = "Tleft";
				columnDefs[6] = "integer";
				columnNames[7] = "TRight";
				columnDefs[7] = "integer";
				columnNames[8] = "LEVEL";
				columnDefs[8] = "integer";
				columnNames[9] = "PARENTID";
				columnDefs[9] = "integer";

				for (int i = 0; i < columnNames.length; i++) 
				{
					// There is one catalog query per column, and zero rows means the column is
					// missing. For example, if WEEKDAY exists and SPECIALDAY does not, only "Alter
					// Table PP_CALENDAR Add SPECIALDAY VARCHAR(255) Not Null default ''" runs.
					String ckSql = "select 1 from sysCOLUMNS where id = object_id('" + dbName + "') and NAME='"
							+ columnNames[i] + "'";
					BKRowSet ckRst = GData.DBQuery(context, ckSql);
					if (ckRst.bkSize() == 0) 
					{
						// Each column is added in its own statement, and the next call checks
						// again, adding only the columns still missing.
						String upSql = "Alter Table " + dbName + " Add " + columnNames[i] + " " + columnDefs[i];
						GData.DBExecSql(context, upSql);
					}
				}

			} else if (dbName.equals("PP_CALENDARDAY")) 
			{
				// PP_CALENDARDAY needs only WORKCLASS and PERIODNO.
				String[] columnNames = new String[2];
				String[] columnDefs = new String[2];
				columnNames[0] = "WORKCLASS";
				columnDefs[0] = "VARCHAR(255) Not Null default ''";
				columnNames[1] = "PERIODNO";
				columnDefs[1] = "INTEGER default -1";

				for (int i = 0; i < columnNames.length; i++) 
				{
					String ckSql = "select 1 from sysCOLUMNS where id=object_id('" + dbName + "') and Name='"
							+ columnNames[i] + "'";
					BKRowSet ckRst = GData.DBQuery(context, ckSql);
					if (ckRst.bkSize() == 0) 
					{
						String upSql = "Alter Table " + dbName + " Add " + columnNames[i] + " " + columnDefs[i];
						GData.DBExecSql(context, upSql);
					}
				}

			}

		} else if (context.getDBType().intValue() == 1 || context.getDBType().intValue() == 3) 
		{
			// This branch declares no Not Null constraints, unlike types 2 and 5. Type 3 looks the
			// columns up in its own schema's catalog.
			String sCols = context.getDBType().intValue() == 3 ? "information_schema.columns where table_schema=database() and" : "cols where";
			// The catalog clause is spliced into the check query, giving "select 1 from cols where
			// UPPER(TABLE_NAME)=..." for type 1 and "select 1 from information_schema.columns
			// where table_schema=database() and UPPER(TABLE_NAME)=..." for type 3.
			if (dbName.equals("PP_CALENDAR")) 
			{
				String[] columnNames = new String[10];
				String[] columnDefs = new String[10];
				columnNames[0] = "WEEKDAY";
				columnDefs[0] = "VARCHAR(255) default '0111110'";
				columnNames[1] = "SPECIALDAY";
				columnDefs[1] = "VARCHAR(255) default ''";
				columnNames[2] = "WORKCLASS";
				columnDefs[2] = "VARCHAR(255) default ''";
				columnNames[3] = "VALIDDATE";
				columnDefs[3] = "DATE default '2006-10-01'";
				columnNames[4] = "INVALIDDATE";
				columnDefs[4] = "DATE default '2056-10-01'";
				columnNames[5] = "PERIODTYPE";
				columnDefs[5] = "int default -1";

				// These names are upper case, so they match the catalog names that the check query
				// upper-cases.
				columnNames[6] = "TLEFT";
				columnDefs[6] = "int";
				columnNames[7] = "TRIGHT";
				columnDefs[7] = "int";
				columnNames[8] = "LEVEL";
				columnDefs[8] = "int";
				columnNames[9] = "PARENTID";
				columnDefs[9] = "int";

				for (int i = 0; i < columnNames.length; i++) 
				{
					// Table and column names are compared after UPPER on the catalog side, so the
					// stored case of existing names does not matter.
					String ckSql = "select 1 from " + sCols + " UPPER(TABLE_NAME)='" + dbName + "' and UPPER(COLUMN_NAME)='"
							+ columnNames[i] + "'";
					BKRowSet ckRst = GData.DBQuery(context, ckSql);
					if (ckRst.bkSize() == 0) 
					{
						String upSql = "Alter Table " + dbName + " Add " + columnNames[i] + " " + columnDefs[i];
						GData.DBExecSql(context, upSql);
					}
				}

			} else if (dbName.equals("PP_CALENDARDAY")) {
				String[] columnNames = new String[2];
				String[] columnDefs = new String[2];
				columnNames[0] = "WORKCLASS";
				columnDefs[0] = "VARCHAR(255) default ''";
				columnNames[1] = "PERIODNO";
				columnDefs[1] = "int default -1";

				for (int i = 0; i < columnNames.length; i++) 
				{
					String ckSql = "select 1 from " + sCols + " UPPER(TABLE_NAME)='" + dbName + "' and UPPER(COLUMN_NAME)='"
							+ columnNames[i] + "'";
					BKRowSet ckRst = GData.DBQuery(context, ckSql);
					if (ckRst.bkSize() == 0) 
					{
						String upSql = "Alter Table " + dbName + " Add " + columnNames[i] + " " + columnDefs[i];
						GData.DBExecSql(context, upSql);
					}
				}
			}

		} else if (context.getDBType().intValue() == 5) 
		{			
			// Type 5 uses the same sysCOLUMNS check as type 2, but its definitions put the default
			// before Not Null.
			if(dbName.equals("PP_CALENDAR"))
			{					
				String[] columnNames = new String[10];
				String[] columnDefs  = new String[10];
				columnNames[0] = "WEEKDAY";
				columnDefs[0] = "VARCHAR(255) default '0111110' Not Null";
				columnNames[1] = "SPECIALDAY";
				columnDefs[1] = "VARCHAR(255) default '' Not Null";
				columnNames[2] = "WORKCLASS";
				columnDefs[2] = "VARCHAR(255) default '' Not Null";
				columnNames[3] = "VALIDDATE";
				columnDefs[3] = "datetime default '2006-10-01' Not Null";
				columnNames[4] = "INVALIDDATE";
				columnDefs[4] = "datetime default '2056-10-01' Not Null";
				columnNames[5] = "PERIODTYPE";
				columnDefs[5] = "INTEGER default -1";
				
				columnNames[6] = "Tleft";
				columnDefs[6] = "integer";
				columnNames[7] = "TRight";
				columnDefs[7] = "integer";
				columnNames[8] = "LEVEL";
				columnDefs[8] = "integer";
				columnNames[9] = "PARENTID";
				columnDefs[9] = "integer";
				for(int i = 0; i < columnNames.length; i ++)
				{
					String ckSql = "select 1 from sysCOLUMNS where id = object_id('" + dbName + "') and NAME='" + columnNames[i] +"'" ;
				
					BKRowSet ckRst = GData.DBQuery(context, ckSql);
					if(ckRst.bkSize() == 0)
					{
						String upSql = "Alter Table " + dbName + " Add " + columnNames[i] + " " + columnDefs[i];
						GData.DBExecSql(context, upSql);
					}
				}
								
			}else if(dbName.equals("PP_CALENDARDAY"))
			{
				String[] columnNames = new String[2];
				String[] columnDefs  = new String[2];
				columnNames[0] = "WORKCLASS";
				columnDefs[0] = "VARCHAR(255) default '' Not Null";
				columnNames[1] = "PERIODNO";
				columnDefs[1] = "INTEGER default -1";
				
				for(int i = 0; i < columnNames.length; i ++)
				{
					String ckSql = "select 1 from sysCOLUMNS where id=object_id('" + dbName +"') and Name='" + columnNames[i] + "'";
				
					BKRowSet ckRst = GData.DBQuery(context, ckSql);
					if(ckRst.bkSize() == 0)
					{
						String upSql = "Alter Table "+ dbName + " Add " + columnNames[i] + " " +columnDefs[i];
				    	GData.DBExecSql(context, upSql);
					}
				}
			}
					
		} else 
		{
			// Reached only for an unhandled database type, before any catalog query or DDL runs.
			throw new BKError("未实现的数据库类型，请联系Acme开发部。");
		}
	}
	
	public static void CreateDefaultPlanConfig(MBillContext context) throws Throwable 
	{		
		String PCSql = "SELECT CODE FROM PP_PlanConfig WHERE CorpID=-1";
		// Any existing row with CorpID -1 skips all seeding.
		BKRowSet rstPC = GData.DBQuery(context, PCSql);
		if (rstPC.bkSize() < 1) 
		{			
			// All the per-plan arrays keep one order, MPS, MRP, BOM, CNV in positions 0 to 3, so
			// one index selects a consistent set of values.
			Integer[] ids = new Integer[4];
			ids[0] = 1;
			ids[1] = 2;
			ids[2] = 3;
			ids[3] = 4;

			String[] codes = new String[4];
			codes[0] = "MPS";
			codes[1] = "MRP";
			codes[2] = "BOM";
			codes[3] = "CNV";

			String[] foreignNames = new String[4];
			foreignNames[0] = "Master Plan Schedule";
			foreignNames[1] = "Material Requiremnt Plan";
			foreignNames[2] = "Bom Explode";
			foreignNames[3] = "Cost Convolution";

			String[] mainDrivers = new String[4];
			mainDrivers[0] = "MpsDriver";
			mainDrivers[1] = "MrpDriver";
			mainDrivers[2] = "BomDriver";
			mainDrivers[3] = "ConvDriver";

			Integer[] isVirtual = new Integer[4];
			isVirtual[0] = 0;
			isVirtual[1] = 0;
			isVirtual[2] = 0;
			isVirtual[3] = 1;

			Integer[] loadTactics = new Integer[4];
			loadTactics[0] = 1;
			loadTactics[1] = 1;
			loadTactics[2] = 0;
			loadTactics[3] = 1;

			Integer[] demandMethods = new Integer[4];
			demandMethods[0] = 3;
			demandMethods[1] = 127;
			demandMethods[2] = 0;
			demandMethods[3] = 0;

			Integer[] supplyMethods = new Integer[4];
			supplyMethods[0] = 1;
			supplyMethods[1] = 1;
			supplyMethods[2] = 1;
			supplyMethods[3] = 0;

			String[] postProcess3 = new String[4];
			postProcess3[0] = "Debuger";
			postProcess3[1] = "";
			postProcess3[2] = "Debuger";
			postProcess3[3] = "";

			String[] addinDemands = new String[4];
			addinDemands[0] = "DefaultMrpDemand";
			// The MRP entry names this package's MRPSupplyAndDemand as its demand add-in, the same
			// text as that class's meta-table key, and leaves the supply add-in empty.
			addinDemands[1] = "MRPSupplyAndDemand";
			addinDemands[2] = "DefaultMrpDemand";
			addinDemands[3] = "DefaultMrpDemand";

			String[] addinSupplies = new String[4];
			addinSupplies[0] = "DefaultMrpSupply";
			addinSupplies[1] = "";
			addinSupplies[2] = "DefaultMrpSupply";
			addinSupplies[3] = "DefaultMrpSupply";

			String[] addinSmooths = new String[4];
			addinSmooths[0] = "SmoothBackward";
			addinSmooths[1] = "SmoothBackward";
			addinSmooths[2] = "SmoothBackward";
			addinSmooths[3] = "";

			String[] addinCalcDemands = new String[4];
			addinCalcDemands[0] = "DefaultMergeDemand";
			addinCalcDemands[1] = "DefaultMergeDemand";
			addinCalcDemands[2] = "DefaultMergeDemand";
			addinCalcDemands[3] = "";

			// These single values are shared by every configuration row rather than kept per plan.
			Integer STATUS = 1;
			String ADDINSERIALCODE = "DefaultSerialCode";
			String ADDINLEADTIME = "DefaultLeadTime";
			String ADDINCHECKITEM = "DefaultCheckItem";
			String ADDINCALCITEM = "ItemMrp";
			String ADDINCALCDETAIL = "DefaultCalcDetail";

			String[] addinItemExplodes = new String[4];
			addinItemExplodes[0] = "";
			addinItemExplodes[1] = "DefaultItemExplode";
			addinItemExplodes[2] = "DefaultItemExplode";
			addinItemExplodes[3] = "";

			String ADDINPLANSTORE = "StoreDbFull";

			// only the MRP entry (index 1) is inserted
			for (int index = 1; index <= 1; index++) 
			{
				// Builds a literal INSERT in which strings are quoted and integers are bare, and
				// the values must follow the column list order. For index 1 it begins
				// values(2,'MRP',…,1,'MrpDriver',0,1,127,1,'','MRPSupplyAndDemand','','SmoothBackward',…).
				String itsql = "Insert into PP_PlanConfig (ID,CODE,FOREIGNNAME,STATUS,MAINDRIVER,ISVIRTUAL,LOADTACTICS,DEMANDMETHOD,SUPPLYMETHOD,POSTPROCESS3,ADDINDEMAND,ADDINSUPPLY,ADDINSMOOTH,ADDINSERIALCODE,ADDINLEADTIME,ADDINCHECKITEM,ADDINCALCITEM,ADDINCALCDEMAND,ADDINCALCDETAIL,ADDINITEMEXPLODE,ADDINPLANSTORE) values("
						+ ids[index] + ",'" + codes[index]
						+ "','" + foreignNames[index] + "'," + STATUS + ",'"
						+ mainDrivers[index] + "'," + isVirtual[index] + ","
						+ loadTactics[index] + "," + demandMethods[index] + ","
						+ supplyMethods[index] + ",'" + postProcess3[index]
						+ "','" + addinDemands[index] + "','"
						+ addinSupplies[index] + "','" + addinSmooths[index]
						+ "','" + ADDINSERIALCODE + "','" + ADDINLEADTIME
						+ "','" + ADDINCHECKITEM + "','" + ADDINCALCITEM
						+ "','" + addinCalcDemands[index] + "','"
						+ ADDINCALCDETAIL + "','" + addinItemExplodes[index]
						+ "','" + ADDINPLANSTORE + "')";
				GData.DBExecSql(context, itsql);
			}
		}
	}//CreateDefaultPlanConfig
}
