/*
 * Migrates master data and opening balances from a source database into the target system. Source
 * rows are read through plain JDBC statements from modDBFunction.getDBStatement(). Target rows are
 * written through BKMItemDBProcess dictionary records, BillMidLib queries, and
 * BillDocument/BillViewer bill saves. Static fields carry state between the steps: corp IDs, the
 * closing period, start date and base currency set by CheckBeforeImportBiz, old-to-new type ID
 * maps filled by PreSetDicExpand, and a cached unit rowset. The order in main matters: check,
 * units, extension dictionaries, strategies, dealers, materials, stock balances, then money
 * balances. Each later step reads values or records that an earlier step produced.
 */
package com.vellelia.myerp.tools.UpgradeFromOpen9K;

import com.vellelia.myerp.applite.MDIMain;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Holds only static members, so every step shares one set of fields. InitForUpgrade must run
 * before the import methods so that no values from a previous run leak into this one.
 */
public class modUpgradeBiz {
	
	/**
	 * Corp filter written into every source-side query (CORPID, P_CORPID). InitForUpgrade sets it
	 * from its argument.
	 */
	private static int m_O9CorpID = -1;
	/**
	 * Corp written into the target rows (Z001, CorpID). CheckBeforeImportBiz also uses it as the
	 * corp in both the target period lookup and the source p_kjq query. InitForUpgrade always sets
	 * it to 1000.
	 */
	private static int m_CorpID = -1;
	/**
	 * Source period whose balances are imported. CheckBeforeImportBiz sets it, and the balance
	 * bills copy it into their Month field. While it stays -1, the balance queries match no
	 * period.
	 */
	private static int m_EndPeriodID = -1;
	/**
	 * Start date of the target period, in "yyyy-MM-dd 00:00:00" form. Every balance bill uses it
	 * as its BillDate.
	 */
	private static String m_StartDate = "";
	/**
	 * Target base currency, read from ERA_SysInfo. Balance bills use it as both the basic currency
	 * and the bill currency, with a rate of 1.
	 */
	private static int m_BasicCurrency = -1;
	/**
	 * Collects one line for each stock balance row that was skipped. Once ImportStorageBalance
	 * ends it is written to a temporary file; it is emptied only by InitForUpgrade or main.
	 */
	private static String sBillErr = "";
	/**
	 * Maps a source material type ID to the ID of the extension dictionary child created for it.
	 * PreSetDicExpand("11") fills it, and ImportMaterial reads it into C_D11.
	 */
	private static HashMap<Integer, Integer> oMtlType = new HashMap<Integer, Integer>();	// 物料类别属性字典
	/**
	 * Maps a source dealer type ID to the new extension dictionary child ID. PreSetDicExpand("12")
	 * fills it, and ImportDealer reads it into C_D12.
	 */
	private static HashMap<Integer, Integer> oDealerType = new HashMap<Integer, Integer>();	//往来户类别属性字典
	/**
	 * Lazily loaded list of leaf measure units used by GetUnitIDByName. Setting it to null forces
	 * a reload on the next lookup.
	 */
	private static BKRowSet m_rstUnit = null;
	
	/**
	 * Resets all shared state and returns true. nCorpID only selects the source corp; the target
	 * corp is fixed.
	 */
	public static boolean InitForUpgrade(int nCorpID)	{
		m_O9CorpID = nCorpID;
		m_CorpID = 1000;
		m_EndPeriodID = -1;
		m_StartDate = "";
		m_BasicCurrency = -1;
		sBillErr = "";
		oMtlType.clear();
		oDealerType.clear();
		// Dropping the cache lets the next unit lookup see the units that ImportUnit is about to
		// add.
		m_rstUnit = null;
		return true;
	}
	
	// 导入度量单位
	public static boolean ImportUnit(Env env) throws Throwable
	{
		// Copies each distinct unit name from the source cp_materialunit into the target "Unit"
		// dictionary (CP_MEASUREUNIT). Names that already exist are skipped, and every new unit is
		// placed under one fixed parent node with a generated code.
		String sItemKey = "Unit";
		
		// Rows with IDs of 10016 and below are kept, so the name check further down still finds
		// them and does not insert them again.
		String sSQL = "delete from CP_MEASUREUNIT where ID>10016";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		// Opened on the source side and kept open until the loop finishes, because the result set
		// read from it depends on it.
		java.sql.Statement stmt =  modDBFunction.getDBStatement();
		
		RefParameter<BKRowSet[]> aRst = null;
		
		// Starts at 1 and is incremented before each use, so the first inserted unit gets counter
		// 2.
		int iCode = 1;	
		// GROUP BY collapses units repeated per material into one row per distinct name/notes
		// combination. A name that appears with two different notes still produces only one unit,
		// because the second row finds the record the first row already saved.
		sSQL = "select name,foreignName,Notes,ForeignNotes from cp_materialunit where id>0"
				+ " " + "group by name,foreignName,Notes,ForeignNotes";
		ResultSet rstO9Unit = stmt.executeQuery(sSQL);		
		if (rstO9Unit != null)
		{
			while (rstO9Unit.next())
			{
				String sName = modDBFunction.tostring(rstO9Unit.getBytes("name")).trim(); 
				String sForeignName = modDBFunction.tostring(rstO9Unit.getBytes("foreignName")).trim();
				String sNotes = modDBFunction.tostring(rstO9Unit.getBytes("notes")).trim();
				String sForeignNotes = modDBFunction.tostring(rstO9Unit.getBytes("ForeignNotes")).trim();
				
				aRst = new RefParameter<BKRowSet[]>();
				
				// Single quotes in the name are doubled so that they stay inside the SQL string
				// literal.
				sSQL = "select name from CP_MEASUREUNIT where id>0"
						+ " " + "and name='" + sName.replace("'", "''") + "'";
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rst.bkSize() == 0) {
					
					// Opens a blank "Unit" record (ID -3) into aRst. Every rowset is positioned at
					// its first row, but only the first one gets a new row.
					BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, env);
					for(int i=0; i < aRst.refValue.length; i++)
					{
						aRst.refValue[i].bkFirst();
						if (i == 0) {
							aRst.refValue[i].bkInsertRow();
						}
					}	
					
					// Codes are built from the counter. When iCode <= 99 the code is "0" plus (500
					// + iCode), so 2 gives "0502" and 99 gives "0599". From 100 on it is "05" plus
					// the counter, so 100 gives "05100".
					iCode++;
					if (iCode <= 99) {
						aRst.refValue[0].bkUpdateObject("Code", "0" + Integer.toString(500+iCode));
					}
					else {
						aRst.refValue[0].bkUpdateObject("Code", "05" + Integer.toString(iCode));
					}
					aRst.refValue[0].bkUpdateObject("Name", sName);
					aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);	
					aRst.refValue[0].bkUpdateObject("status", 1);		
					aRst.refValue[0].bkUpdateObject("level", 2);		
					
					// Each new unit is a level-2 leaf (NodeType 0) under parent 10015.
					aRst.refValue[0].bkUpdateObject("parentID", 10015);		
					aRst.refValue[0].bkUpdateObject("notes", sNotes);		
					aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);		
					aRst.refValue[0].bkUpdateObject("NodeType", 0);		
						
					aRst.refValue[0].bkUpdateObject("Z001", m_CorpID);	
					aRst.refValue[0].bkUpdateObject("CREATETIME", null);
					aRst.refValue[0].bkUpdateObject("CREATEBYID", 1);
					aRst.refValue[0].bkUpdateObject("UPDATETIME", null);
					aRst.refValue[0].bkUpdateObject("UPDATEBYID", 1);
						
					// Each unit is saved on its own. This is what lets the name check in later
					// iterations see units inserted earlier in the same run.
					BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
					
					System.out.println("字典Key:" + sItemKey + ";" 
							+ "Name:" + sName);
				}
			}
			
			rstO9Unit.close();
		}
		
		stmt.close();

		// After all saves, any CP_MEASUREUNIT row with id -1 is removed.
		sSQL = "delete from CP_MEASUREUNIT where id =-1" ;
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		return true;
	}
	
	// 设置扩展字典
	public static boolean SetDicExpand(Env env) throws Throwable
	{
		// Group "11" is rebuilt from source material types and group "12" from source dealer
		// types. This must run before ImportDealer and ImportMaterial, because they read the two
		// maps it fills.
		PreSetDicExpand("11","物料类别", env);
		PreSetDicExpand("12","往来户类别", env);
		return true;
	}
	
	// 扩展字典设置
	public static boolean PreSetDicExpand(String code, String sName, Env env) throws Throwable
	{
		// Finds the extension group with the given code in CP_BatchCodeGroup and updates its
		// header. It then deletes its children and recreates one child per source type, recording
		// each source ID against the saved child ID. If no group has the code, it throws BKError
		// 12345.
		String sItemKey = "BatchCodeGroup";
		
		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		
		java.sql.Statement stmt =  modDBFunction.getDBStatement();

		int newID = 0;
		// code is placed directly into the SQL literal, so it must be a plain code such as "11" or
		// "12".
		String sSQL = "select id,code from CP_BatchCodeGroup where code='" + code + "'";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst != null && rst.bkSize() > 0) {
			rst.bkFirst();
			newID = rst.bkGetInt("id");
			
			// Reopens the existing group by its ID, renames it to sName, marks it active and
			// usable for bills, and saves it before the children are touched.
			BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst, env);
			
			aRst.refValue[0].bkFirst();
			aRst.refValue[0].bkUpdateObject("Name", sName);		
			aRst.refValue[0].bkUpdateObject("status", 1);
			aRst.refValue[0].bkUpdateObject("CREATEBYID", 1);
			aRst.refValue[0].bkUpdateObject("UPDATETIME", DateUtil.getCurrDate());
			aRst.refValue[0].bkUpdateObject("UPDATEBYID", 1);
			aRst.refValue[0].bkUpdateObject("IsUseForBill", 1);		
			BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
			
			// 删除扩展字典下子项
			sSQL = "delete from CP_BatchCodeGroup where parentID=" + newID;
			// Deleting the old children first means a rerun replaces the list instead of adding
			// duplicates.
			BillMidLib.MBillContext_DBQuery(sSQL, env);

			//初始化物料类别、往来户类别扩展字典子项
			if (code == "11") {
				// Material types are limited to leaf nodes of the source corp. Dealer types are
				// all read, with NodeType forced to 0 in the SQL. Either map is cleared so that
				// entries from an earlier call do not survive.
				sSQL = "select ID,name,foreignName,Notes,ForeignNotes,NodeType,status from CP_MaterialType where id>0 and nodeType=0 and CORPID=" + m_O9CorpID;
				if (!oMtlType.isEmpty())
					oMtlType.clear();
			} else {
				sSQL = "select ID,name,foreignName,Notes,ForeignNotes,0 as NodeType,status from cp_dealertype where id>0 and CORPID=" + m_O9CorpID;
				if (!oDealerType.isEmpty())
					oDealerType.clear();
			}
			ResultSet DB2rst;
			DB2rst = stmt.executeQuery(sSQL);
			// Numbers the children of this group in the order the query returns them.
			int i=0;
			if (DB2rst != null)
			{
				while (DB2rst.next())
				{
					String name = modDBFunction.tostring(DB2rst.getBytes("name")).trim();
					String sForeignName = modDBFunction.tostring(DB2rst.getBytes("foreignName")).trim();
					String sNotes = modDBFunction.tostring(DB2rst.getBytes("notes")).trim();
					String sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes")).trim();
					int oldID = DB2rst.getInt("ID");
					
					BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, env);
					aRst.refValue[0].bkFirst();
					aRst.refValue[0].bkInsertRow();
					// The child code is the group code times 100 plus the 1-based position. For
					// group "11" the children get 1101, 1102 and so on; for "12" they get 1201,
					// 1202 and so on.
					aRst.refValue[0].bkUpdateObject("Code", Integer.toString(Integer.parseInt(code)*100 + i+1));
					aRst.refValue[0].bkUpdateObject("Name", name);		
					aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
					aRst.refValue[0].bkUpdateObject("NodeType", 0);
					// The status is copied from the source type, so inactive source types stay
					// inactive.
					aRst.refValue[0].bkUpdateObject("status", DB2rst.getInt("status"));
					
					aRst.refValue[0].bkUpdateObject("CREATETIME", DateUtil.getCurrDate());
					aRst.refValue[0].bkUpdateObject("CREATEBYID", 1);
					aRst.refValue[0].bkUpdateObject("UPDATETIME", DateUtil.getCurrDate());
					aRst.refValue[0].bkUpdateObject("UPDATEBYID", 1);
					aRst.refValue[0].bkUpdateObject("level", 2);
					aRst.refValue[0].bkUpdateObject("ParentID", newID);
						
					aRst.refValue[0].bkUpdateObject("Notes", sNotes);
					aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
					aRst.refValue[0].bkUpdateObject("IsUseForBill", 1);
					
					// operationSaveByID returns the saved record's ID. That ID becomes the map
					// value for the source type ID.
					int newTypeID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
					if(code == "11") {
						oMtlType.put(oldID, newTypeID);
						System.out.println("字典Key:" + sItemKey + ";" 
								+ "Code:11 物料类别属性字典" + ";"
								+ "Name:" + name);
					} else {
						oDealerType.put(oldID, newTypeID);
						System.out.println("字典Key:" + sItemKey + ";" 
								+ "Code:12 往来户类别属性字典" + ";"
								+ "Name:" + name);
					}
					i++;
				}
				DB2rst.close();
			}
		}
		else {
			throw new BKError(
					12345,
					null,
					App.t("设置扩展字典有误，找不到编号为["+code+"]的扩展字典"));
		}
		
		// Reached only on the success path, since the missing-group branch throws before this
		// point.
		rst.close();		
		
		sSQL = "delete from CP_BatchCodeGroup where id =-1" ; 
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		stmt.close();
		return true;
	}

	
	// 业务策略设置
	public static boolean PreSetStrategy(Env env) {
		// Empties CP_CaseGroup completely, then builds the material and dealer strategy trees. Any
		// Throwable is printed and shown in a dialog, and the method returns false, which stops
		// the remaining steps in main.
		try {
			String sSQL = "delete from CP_CaseGroup";
			BillMidLib.MBillContext_DBQuery(sSQL, env);
			
			PreSetBizStrategy("Material", env);//物料业务策略设置
			PreSetBizStrategy("Dealer", env);//往来户业务策略设置
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "警告",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Builds one strategy tree for sType: "Material" builds the material tree, and any other value
	 * builds the dealer tree. The tree has one root followed by entries of type D, S, F and I.
	 * Each type has a fixed list of captions, and each caption is saved as one "CaseGroup" record.
	 */
	private static boolean PreSetBizStrategy(String sType, Env env) throws Throwable{
		String sItemKey = "CaseGroup";
		RefParameter<BKRowSet[]> aRst = null; 
		
		// The root marker "0" must come first. Its save sets newID, which every later entry uses
		// as its parent.
		String[] tmp = {"0", "D", "S", "F", "I"}; 
		String[] nameCaption = null;
		int newID = -1;
		int iParentID=-1, j = -1;
		String sNumber ="";
		String sCode ="";
		
		for (int i = 0; i < tmp.length; i++) {
			// Defaults for the non-root entries: inactive, NodeType 0, level 2. Only the root
			// branch overrides them.
			int iStatus = 0;
			int iNodeType = 0;
			int level = 2;
			// On the first pass newID is still -1, so the root's parent is -1. On every later pass
			// it holds the root's saved ID.
			iParentID = newID;
			
			if (sType.equalsIgnoreCase("Material")) {
				if (tmp[i] == "0") {
					//物料字典业务策略
					String nameRoot[] = {"物料字典业务策略"};
					nameCaption = nameRoot;
					j = nameCaption.length;
					
					iStatus = 1;
					level = 1;
					iNodeType = 1;
				} else if (tmp[i] == "D") {
					String nameD[] = {"物料类别"};
					nameCaption = nameD;
					j = nameCaption.length;
				} else if (tmp[i] == "S") {
					String nameS[] = {"简称","辅助码","助记码","别名","产地","体积","质量","参考号","修订版本","配方号"};
					nameCaption = nameS;
					j = nameCaption.length;
				} else if (tmp[i] == "F") {
					String nameF[] = {"折扣率","最高安全库存","订货增量","最大订货量","最小订货量","日产量","累计提前期"};
					nameCaption = nameF;
					j = nameCaption.length;
				} else if (tmp[i] == "I") {
					String nameI[] = {"需求栏天数"};
					nameCaption = nameI;
					j = nameCaption.length;
				}
			}
			else {
				if (tmp[i] == "0") {
					//往来户字典业务策略
					String nameRoot[] = {"往来户字典业务策略"};
					nameCaption = nameRoot;
					j = nameCaption.length;
					
					iStatus = 1;
					level = 1;
					iNodeType = 1;
				} else if (tmp[i] == "D") {
					String nameD[] = {"往来户类别"};
					nameCaption = nameD;
					j = nameCaption.length;
				} else if (tmp[i] == "S") {
					String nameS[] = {"辅助码", "法人代表", "企业代码", "折扣规则信息",  "付款条件"};
					nameCaption = nameS;
					j = nameCaption.length;
				} else if (tmp[i] == "F") {
					String nameF[] = {"信用限额", "折扣率"};
					nameCaption = nameF;
					j = nameCaption.length;
				} else if (tmp[i] == "I") {
					String nameI[] = {"信用批数", "信用等级", "信用日期", "最大付款期限"};
					nameCaption = nameI;
					j = nameCaption.length;
				}
			}
			
			for (int k = 0; k < j; k++) {
				if (sType.equalsIgnoreCase("Material")) {
					if (tmp[i] == "0") {
						sNumber  = "00";
						sCode = "01";
					} else {
						sNumber = Integer.toString(11 + k);
						sCode = "01_" + tmp[i] + sNumber;
					}
				}
				else {
					if (tmp[i] == "0") {
						sNumber  = "00";
						sCode = "02";
					} else if (tmp[i] == "D"){
						sNumber = Integer.toString(12);
						sCode = "02_" + tmp[i] + sNumber;	
					} else {
						sNumber = Integer.toString(11 + k);
						sCode = "02_" + tmp[i] + sNumber;
					}
				}
				
				//新增子策略项
				aRst = new RefParameter<BKRowSet[]>();
				// A fresh RefParameter and a blank record (ID -3) are used for every entry, so no
				// values carry over from the previous entry.
				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, env);
				aRst.refValue[0].bkFirst();
				aRst.refValue[0].bkInsertRow();
				aRst.refValue[0].bkUpdateObject("ForeignName","");	
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				
				aRst.refValue[0].bkUpdateObject("CREATETIME", DateUtil.getCurrDate());
				aRst.refValue[0].bkUpdateObject("CREATEBYID", 1);
				aRst.refValue[0].bkUpdateObject("UPDATETIME", DateUtil.getCurrDate());
				aRst.refValue[0].bkUpdateObject("UPDATEBYID", 1);
				
				aRst.refValue[0].bkUpdateObject("ForeignNotes","");	
				aRst.refValue[0].bkUpdateObject("status", iStatus);
				aRst.refValue[0].bkUpdateObject("Notes", "");	
				
				aRst.refValue[0].bkUpdateObject("Code", sCode);	
				aRst.refValue[0].bkUpdateObject("Name", nameCaption[k]);	
				
				aRst.refValue[0].bkUpdateObject("TRIG", "");	
				aRst.refValue[0].bkUpdateObject("IsVisible", 1);
				aRst.refValue[0].bkUpdateObject("CanOPT", 1);
				
				aRst.refValue[0].bkUpdateObject("IsUion", 0);	
				aRst.refValue[0].bkUpdateObject("LAFixed","");	
				
				aRst.refValue[0].bkUpdateObject("DataValue", "");	
				aRst.refValue[0].bkUpdateObject("Number", sNumber);	
				
				aRst.refValue[0].bkUpdateObject("Type", tmp[i]);	
				// Under and ParentID both receive the root ID, or -1 for the root itself.
				aRst.refValue[0].bkUpdateObject("Under", iParentID);	
				aRst.refValue[0].bkUpdateObject("ExtendDic", -1);	
				
				aRst.refValue[0].bkUpdateObject("level", level);	
				
				aRst.refValue[0].bkUpdateObject("ParentID", iParentID);	
					
				// Only the root's saved ID is kept; the children's IDs are not needed later.
				if(tmp[i] == "0") {
					newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				}
				else {
					BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				}
				
				System.out.println("字典Key:" + sItemKey + ";" 
						+ "Code:" + sCode + ";"
						+ "Name:" + nameCaption[k]);
			}	
        }
		
		return true;
	}
	
	// 导入物料基本信息
	public static boolean ImportMaterial(Env env) throws Throwable
	{
		// Clears CP_MTL, CP_MTLDTL and CP_MaterialAW, then rebuilds one "Material" record per
		// source material of m_O9CorpID. Each record has four rowsets: [0] main fields, [1]
		// corp-level status and accounting subjects, [2] stock and planning settings, [3] unit
		// conversions. Dealers, warehouses and accounts must already exist in the target, because
		// they are looked up by code.
		String sItemKey = "Material";
		
		String sSQL = "delete from CP_MTL";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_MTLDTL";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_MaterialAW";
		BillMidLib.MBillContext_DBQuery(sSQL, env);

		java.sql.Statement stmt =  modDBFunction.getDBStatement();
		
		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		
		// CASE expressions map source codes to target values. HSMODEID -1 and 11 become 0, 10
		// becomes 4, and 1 to 3 keep their values. SupplyMode -1 and 2 become 1, 1 becomes 2, and
		// 3 and 4 keep their values. ISMRP 'Y' becomes 2 and anything else 1. ISDATEMANAGE 'N'
		// becomes 0 and anything else, including null, becomes 1. Unlisted codes yield NULL, which
		// JDBC getInt and getDouble read as 0.
		sSQL = "select m.id,m.Code,m.Name,m.ForeignName,m.ShortName,m.NodeType,m.HelpCode,m.AssistCode,m.MaterialTypeID,m.StripeCode,m.AliasCode,m.STATUS,m.NOTES,m.FOREIGNNOTES,"
			+ " " + "d.DEALERID,d.FROMPLACE,case when d.HSMODEID=-1 then 0 when d.HSMODEID=11 then 0 when d.HSMODEID=10 then 4 when d.HSMODEID=1 then 1 when d.HSMODEID=2 then 2 when d.HSMODEID=3 then 3 end HSMODEID,"
			+ " " + "case when d.BATCHMANAGE='Y' then 1 else 0 end BATCHMANAGE,d.Model,d.DISCOUNT,d.VOLUME,d.WEIGHT,d.Price,"
			+ " " + "case when d.MIUNS='Y' then 1 else 0 end MIUNS,case when d.ISDATEMANAGE='N' then 0 else 1 end ISDATEMANAGE,d.STOCKACCOUNTID,d.SIACCOUNTID,d.SCACCOUNTID,"
			+ " " + "p.SafeMaxAmount,p.SafeMinAmount,"
			+ " " + "pd.SimpleCode,pd.Pack,pd.BluePrintNumber,pd.ReferenceNumber,pd.ModVersion,pd.DirectCode,"
			+ " " + "case when pd.SupplyMode=-1 then 1 when pd.SupplyMode=1 then 2 when pd.SupplyMode=2 then 1 when pd.SupplyMode=3 then 3 when pd.SupplyMode=4 then 4 end SupplyMode,"
			+ " " + "case when pd.ISMRP='Y' then 2 else 1 end IsMRP,pd.FixAheadDay,pd.VarietyAheadDay,pd.ReqDay,pd.BatchQuantity,"
			+ " " + "pd.OrderAdd,pd.MaxOrder,pd.MinOrder,pd.FinishRate,pd.WarehouseID,pd.DayOutPut,pd.AddupLeadTime"
			+ " " + "from CP_MATERIAL m"
			+ " " + "full outer join CP_MaterialDtl d on m.id=d.MaterialID" 
			+ " " + "full outer join p_Item_Plan p on m.id=p.P_ItemID"
			+ " " + "full outer join PP_MATERIALDTL pd on m.id=pd.materialid   " 
			+ " " + "where m.CorpID=" + m_O9CorpID;
		ResultSet DB2rst = stmt.executeQuery(sSQL);
		if (DB2rst != null)
		{
			int tmpID = 0;
			String code, name;
			while (DB2rst.next())
			{
				// Reopens a blank record into the same aRst for every material and positions each
				// rowset at its start. Only the main rowset gets its new row here; the others are
				// added further down.
				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, env);
				for (int i = 0; i < aRst.refValue.length; i++)
				{
					aRst.refValue[i].bkFirst();
				}
				aRst.refValue[0].bkInsertRow();
				
				code = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				name = modDBFunction.tostring(DB2rst.getBytes("name")).trim();
				
				aRst.refValue[0].bkUpdateObject("code", code);		
				aRst.refValue[0].bkUpdateObject("name", name);	
				aRst.refValue[0].bkUpdateObject("ForeignName", modDBFunction.tostring(DB2rst.getBytes("ForeignName")).trim());			
				
				aRst.refValue[0].bkUpdateObject("NodeType", DB2rst.getInt("NodeType"));
				aRst.refValue[0].bkUpdateObject("CREATETIME", DateUtil.getCurrDate());
				aRst.refValue[0].bkUpdateObject("CREATEBYID", 1);
				aRst.refValue[0].bkUpdateObject("level", 1);
				aRst.refValue[0].bkUpdateObject("parentID", 0);
				
				// MaterialTypeID is fixed at 10000. The source type survives only through C_D11.
				aRst.refValue[0].bkUpdateObject("MaterialTypeID", 10000);
				aRst.refValue[0].bkUpdateObject("BarCode", modDBFunction.tostring(DB2rst.getBytes("StripeCode")).trim());
				aRst.refValue[0].bkUpdateObject("PicCode", modDBFunction.tostring(DB2rst.getBytes("BluePrintNumber")).trim());
				aRst.refValue[0].bkUpdateObject("CodeType", 0);
				
				/* 扩展字段 */
				aRst.refValue[0].bkUpdateObject("C_I11", DB2rst.getInt("ReqDay"));		
				aRst.refValue[0].bkUpdateObject("C_I12", 0);		
				aRst.refValue[0].bkUpdateObject("C_I13", 0);		
				aRst.refValue[0].bkUpdateObject("C_I14", 0);		
				aRst.refValue[0].bkUpdateObject("C_I15", 0);		
				aRst.refValue[0].bkUpdateObject("C_I16", 0);		
				aRst.refValue[0].bkUpdateObject("C_I17", 0);		
				aRst.refValue[0].bkUpdateObject("C_I18", 0);		
				aRst.refValue[0].bkUpdateObject("C_I19", 0);		
				aRst.refValue[0].bkUpdateObject("C_I20", 0);		
			
				// A source type that is not in oMtlType, for example a non-leaf type, yields null
				// here.
				aRst.refValue[0].bkUpdateObject("C_D11", oMtlType.get(DB2rst.getInt("MaterialTypeID")));			
				aRst.refValue[0].bkUpdateObject("C_D12", -1);				
				aRst.refValue[0].bkUpdateObject("C_D13", -1);				
				aRst.refValue[0].bkUpdateObject("C_D14", -1);				
				aRst.refValue[0].bkUpdateObject("C_D15", -1);				
				aRst.refValue[0].bkUpdateObject("C_D16", -1);				
				aRst.refValue[0].bkUpdateObject("C_D17", -1);				
				aRst.refValue[0].bkUpdateObject("C_D18", -1);				
				aRst.refValue[0].bkUpdateObject("C_D19", -1);				
				aRst.refValue[0].bkUpdateObject("C_D20", -1);
				
				/* 保存扩展字段值 */
				aRst.refValue[0].bkUpdateObject("C_F11", DB2rst.getDouble("DISCOUNT"));
				aRst.refValue[0].bkUpdateObject("C_F12", DB2rst.getDouble("SafeMaxAmount"));			
				aRst.refValue[0].bkUpdateObject("C_F13", DB2rst.getDouble("OrderAdd"));						
				aRst.refValue[0].bkUpdateObject("C_F14", DB2rst.getDouble("MaxOrder"));			
				aRst.refValue[0].bkUpdateObject("C_F15", DB2rst.getDouble("MinOrder"));			
				aRst.refValue[0].bkUpdateObject("C_F16", DB2rst.getDouble("DayOutPut"));			
				aRst.refValue[0].bkUpdateObject("C_F17", DB2rst.getDouble("AddupLeadTime"));							
				aRst.refValue[0].bkUpdateObject("C_F18", 0.0);				
				aRst.refValue[0].bkUpdateObject("C_F19", 0.0);				
				aRst.refValue[0].bkUpdateObject("C_F20", 0.0);				
			
				aRst.refValue[0].bkUpdateObject("C_S11", modDBFunction.tostring(DB2rst.getBytes("ShortName")).trim());				
				aRst.refValue[0].bkUpdateObject("C_S12", modDBFunction.tostring(DB2rst.getBytes("AssistCode")).trim());			
				aRst.refValue[0].bkUpdateObject("C_S13", modDBFunction.tostring(DB2rst.getBytes("HelpCode")).trim());
				aRst.refValue[0].bkUpdateObject("C_S14", modDBFunction.tostring(DB2rst.getBytes("AliasCode")).trim());			
				aRst.refValue[0].bkUpdateObject("C_S15", modDBFunction.tostring(DB2rst.getBytes("FromPlace")).trim());	
				aRst.refValue[0].bkUpdateObject("C_S16", modDBFunction.tostring(DB2rst.getBytes("VOLUME")).trim());			
				aRst.refValue[0].bkUpdateObject("C_S17", modDBFunction.tostring(DB2rst.getBytes("WEIGHT")).trim());				
				aRst.refValue[0].bkUpdateObject("C_S18", modDBFunction.tostring(DB2rst.getBytes("ReferenceNumber")).trim());				
				aRst.refValue[0].bkUpdateObject("C_S19", modDBFunction.tostring(DB2rst.getBytes("ModVersion")).trim());				
				aRst.refValue[0].bkUpdateObject("C_S20", modDBFunction.tostring(DB2rst.getBytes("DirectCode")).trim());	
				
				// Fills C_ED11..C_ED20 with -1 and C_T11..C_T20 with the current date.
				for(int i = 1; i < 11; i++) {		
					aRst.refValue[0].bkUpdateObject("C_ED" + Integer.toString(10+i), -1);	
					aRst.refValue[0].bkUpdateObject("C_T" + Integer.toString(10+i), DateUtil.getCurrDate());
				}
				
				aRst.refValue[1].bkInsertRow();
				aRst.refValue[1].bkUpdateObject("CorpID", m_CorpID);
				aRst.refValue[1].bkUpdateObject("Status", DB2rst.getInt("status"));
		
				aRst.refValue[1].bkUpdateObject("UpdateTime", DateUtil.getCurrDate());
				aRst.refValue[1].bkUpdateObject("UpdateByID", 1);
				aRst.refValue[1].bkUpdateObject("Notes", modDBFunction.tostring(DB2rst.getBytes("Notes")).trim());
				aRst.refValue[1].bkUpdateObject("ForeignNotes", modDBFunction.tostring(DB2rst.getBytes("ForeignNotes")).trim());	
					
				// Names are zero-padded below 10, so i = 1..20 gives IGroup01..IGroup09 and then
				// IGroup10..IGroup20.
				for(int i = 1; i < 21; i++){
					if(i < 10) {
						aRst.refValue[1].bkUpdateObject("IGroup0" + Integer.toString(i), -1);	
					}
					else {
						aRst.refValue[1].bkUpdateObject("IGroup" + Integer.toString(i), -1);	
					}
				}
				// A source account ID is turned into a target ID in two steps: first its code is
				// read from cp_account, then getDictIDByCode finds the "Account" record with that
				// code. A non-positive source ID gives -1. The warehouse and dealer fields below
				// follow the same pattern.
				tmpID = DB2rst.getInt("STOCKACCOUNTID");
				if (tmpID > 0)	{
					String sDicCode = modDBFunction.getCodeByDicTableName("cp_account", tmpID);
					aRst.refValue[1].bkUpdateObject("StockSubjectID", modCommon.getDictIDByCode(env, "Account", sDicCode));
				}
				else {
					aRst.refValue[1].bkUpdateObject("StockSubjectID",  -1);
				}
				tmpID  = DB2rst.getInt("SIACCOUNTID");
				if (tmpID > 0)	{
					String sDicCode = modDBFunction.getCodeByDicTableName("cp_account", tmpID);
					aRst.refValue[1].bkUpdateObject("SaleSubjectID", modCommon.getDictIDByCode(env, "Account", sDicCode));
				}
				else {
					aRst.refValue[1].bkUpdateObject("SaleSubjectID",  -1);
				}
				tmpID  = DB2rst.getInt("SCACCOUNTID");
				if (tmpID > 0)	{
					String sDicCode = modDBFunction.getCodeByDicTableName("cp_account", tmpID);
					aRst.refValue[1].bkUpdateObject("SaleCostSubID", modCommon.getDictIDByCode(env, "Account", sDicCode));
				}
				else {
					aRst.refValue[1].bkUpdateObject("SaleCostSubID",  -1);
				}		
				
				aRst.refValue[1].bkUpdateObject("DifCostSubID",  -1);	
				
				
				aRst.refValue[2].bkInsertRow();		
				
				aRst.refValue[2].bkUpdateObject("CorpAWID", 10000);
				aRst.refValue[2].bkUpdateObject("STOCKMANANGED", 1);
				aRst.refValue[2].bkUpdateObject("DeliverStyle", 0);
				aRst.refValue[2].bkUpdateObject("ISBATCHMANAGED", DB2rst.getInt("BATCHMANAGE"));
				aRst.refValue[2].bkUpdateObject("TAXGRADEID", -1);
				aRst.refValue[2].bkUpdateObject("OCOSTSTYLE", DB2rst.getInt("HSMODEID"));
				aRst.refValue[2].bkUpdateObject("SAFEAMOUNT", DB2rst.getDouble("SafeMinAmount"));				
				
				// Only INSTORAGE is mapped from the source warehouse; OUTSTORAGE is always -1.
				tmpID  = DB2rst.getInt("WarehouseID");
				if (tmpID > 0)	{	
					String sDicCode = modDBFunction.getCodeByDicTableName("CP_WAREHOUSE", tmpID);
					aRst.refValue[2].bkUpdateObject("INSTORAGE", modCommon.getDictIDByCode(env, "WareHouse", sDicCode));				
				}
				else {
					aRst.refValue[2].bkUpdateObject("INSTORAGE", -1);
				}
				aRst.refValue[2].bkUpdateObject("OUTSTORAGE", -1);	
				
				
				aRst.refValue[2].bkUpdateObject("BATCHAMOUNT", DB2rst.getDouble("BatchQuantity"));	
				
				
				aRst.refValue[2].bkUpdateObject("INDENTMODE", DB2rst.getInt("ISMRP"));	
				aRst.refValue[2].bkUpdateObject("INDENTPOLICY",  -1);	
				aRst.refValue[2].bkUpdateObject("INDENTMETHOD", DB2rst.getInt("SupplyMode"));	
				aRst.refValue[2].bkUpdateObject("STOCKCONSTANT", 0.0);	
				aRst.refValue[2].bkUpdateObject("STOCKVARIABLE", 0.0);	
				aRst.refValue[2].bkUpdateObject("CHECKCONSTANT", 0.0);	
				aRst.refValue[2].bkUpdateObject("CHECKVARIABLE", 0.0);	
				aRst.refValue[2].bkUpdateObject("PRODUCECONSTANT", DB2rst.getDouble("FixAheadDay"));	
				aRst.refValue[2].bkUpdateObject("PRODUCEVARIABLE", DB2rst.getDouble("VarietyAheadDay"));	
				
				// The supplier is looked up in the target "Dealer" dictionary, which is why
				// ImportDealer runs first in main.
				tmpID  = DB2rst.getInt("DealerID");
				if (tmpID > 0)	{	
					String sDicCode = modDBFunction.getCodeByDicTableName("CP_DEALER", tmpID);
					aRst.refValue[2].bkUpdateObject("SUPPLIERID", modCommon.getDictIDByCode(env, "Dealer", sDicCode));				
				}
				else {
					aRst.refValue[2].bkUpdateObject("SUPPLIERID", -1);
				}
				aRst.refValue[2].bkUpdateObject("SALEQTYL", 0.0);	
				aRst.refValue[2].bkUpdateObject("SALEPRICEL", 0.0);	
				aRst.refValue[2].bkUpdateObject("ATTRITIONRATE", DB2rst.getDouble("FinishRate"));	
				aRst.refValue[2].bkUpdateObject("STATISTICALTYPE", 0);	
				aRst.refValue[2].bkUpdateObject("ABCCLASSIFICATION", "");					
				aRst.refValue[2].bkUpdateObject("EstimationPrice", DB2rst.getDouble("Price"));	
				aRst.refValue[2].bkUpdateObject("StandardRoute", -1);	
				aRst.refValue[2].bkUpdateObject("SpecialMaterial", 0);	
				aRst.refValue[2].bkUpdateObject("PurchasePriceT", 0.0);	
				aRst.refValue[2].bkUpdateObject("RuleType", 0);	
				aRst.refValue[2].bkUpdateObject("RuleID", -1);	
				aRst.refValue[2].bkUpdateObject("BatchMark", "");	
				aRst.refValue[2].bkUpdateObject("IsValidControl", DB2rst.getInt("ISDATEMANAGE"));	
				aRst.refValue[2].bkUpdateObject("ValidDays", 0);	
				aRst.refValue[2].bkUpdateObject("DayBeforeInvalid", 0);	
				aRst.refValue[2].bkUpdateObject("StockInControlDay", 0);	
				aRst.refValue[2].bkUpdateObject("IsCalAtStockIn", 0);	
				aRst.refValue[2].bkUpdateObject("StockTakingType", "Loop");	
				aRst.refValue[2].bkUpdateObject("StockTakingCycle", 3);	
				
				
				String sUnitName = "";
				tmpID  = DB2rst.getInt("ID");
				// A second statement is needed because stmt still has DB2rst open. Executing
				// another query on stmt would close that result set in the middle of the loop.
				java.sql.Statement tmpStmt = modDBFunction.getDBStatement();		
				// A base unit ('Y') gets UnitFlag 1 and any other unit gets 2. Scale becomes the
				// conversion rate.
				sSQL = "select Name,case when IsBaseUnit='Y' then 1 else 2 end IsBaseUnit,Scale from cp_materialunit where materialid=" + Integer.toString(tmpID);
				ResultSet rst1 = tmpStmt.executeQuery(sSQL);
				if (rst1 != null)
				{
					while (rst1.next())
					{
						aRst.refValue[3].bkInsertRow();
						sUnitName = modDBFunction.tostring(rst1.getBytes("Name")).trim();
						// An unknown unit name gives MUnitID -1.
						aRst.refValue[3].bkUpdateObject("MUnitID", GetUnitIDByName(sUnitName, env));
						aRst.refValue[3].bkUpdateObject("UnitFlag", rst1.getInt("IsBaseUnit"));
						aRst.refValue[3].bkUpdateObject("UnitRate", rst1.getDouble("Scale"));
					}
					rst1.close();
				}		
				tmpStmt.close();
				
				// Saves all four rowsets of this material together as one record.
				BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				System.out.println("字典Key:" + sItemKey + ";" 
						+ "Code:" + code + ";"
						+ "Name:" + name);
				
				// Pauses half a second after each saved material, which adds about 0.5 s per
				// material to the run.
				Thread.sleep(500);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	
	//根据计量单位名称从表CP_MEASUREUNIT中检索ID
	private static int GetUnitIDByName(String sName, Env env) throws Throwable
	{
		// Returns the ID of the first leaf unit whose name equals sName, or -1 if none matches.
		// The rowset is loaded once after each InitForUpgrade, so units added after that first
		// load are not found.
		int id = -1;
		if (m_rstUnit == null) {
			java.sql.Statement stmt =  modDBFunction.getDBStatement();
			String sql = "select id,name from CP_MEASUREUNIT where id>0 and nodeType=0";
			
			m_rstUnit = BillMidLib.MBillContext_DBQuery(sql, env);
			stmt.close();
		}
		
		// Each call replaces the previous filter, so the rowset only ever shows matches for the
		// current name.
		m_rstUnit.setFilter("name='" + sName + "'");
		if (m_rstUnit != null && m_rstUnit.bkSize() > 0) {
			m_rstUnit.bkFirst();
			id = m_rstUnit.bkGetInt("id");
		}
		return id;
	}
	
	//导入往来户基本信息
	public static boolean ImportDealer(Env env) throws Throwable
	{
		// Clears the dealer tables (including contacts and credit data), then rebuilds one
		// "Dealer" record per source dealer of m_O9CorpID. Each record has four rowsets: [0] main
		// fields, [1] corp data, [2] addresses, [3] bank accounts. For every address, a linkman
		// bill is saved first so that its ID can be stored on the address row.
		String sItemKey = "Dealer";
		
		String sSQL = "delete from CP_DLR";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_DLRDTL";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_DLRADR";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_DLRBANK";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_DLRExtend";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_DLRInterrelatedCompany";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_CreditDealer";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from SCM_About_LinkManHead";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from CP_DicLinkMan";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		java.sql.Statement stmt =  modDBFunction.getDBStatement();
		
		String sDoc = "";
		BillDocument doc = null;
		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		
		sSQL = "select h.ID,h.Code,h.Name,h.ForeignName,h.Status,h.NodeType,h.Notes,h.ForeignNotes,h.ShortName,h.HelpCode,h.AssistCode,h.Type,"
			+ " " + "h.DealerTypeID,h.TradeID,h.AreaID,h.DftEmployeeID,"
			+ " " + "d.LegalPerson,d.EnterpriseCode,d.TaxCode,d.TrustLimitation,d.TrustBatch,d.TrustStage,"
			+ " " + "d.TrustDayCount,d.Discount,d.RuleFunc,d.MaxPayDays,d.VendRuleFunc "
			+ " " + "from CP_DEALER h"
			+ " " + "full outer join cp_DealerTV d on h.ID = d.DealerID where h.CORPID=" + m_O9CorpID;
		
		// 若表cp_DealerTV中没有字段TrustBatch，则以0代替该字段重新执行
		ResultSet DB2rst=null;
		// Any exception from the first query triggers the retry, not just a missing TrustBatch
		// column. If the retry also fails, the exception reaches the caller.
		boolean berror = false;
		
		try{
			DB2rst = stmt.executeQuery(sSQL);
		}catch(Exception e){
			berror = true;
			System.out.println("发现有的数据库表cp_DealerTV中没有字段TrustBatch."+e.toString());
			System.out.println("执行SQL出错:"+sSQL);
			System.out.println("//************以下在拼写一次SQL,重新执行一次.**********//");
		}
			
		if(berror){
			sSQL = "select h.ID,h.Code,h.Name,h.ForeignName,h.Status,h.NodeType,h.Notes,h.ForeignNotes,h.ShortName,h.HelpCode,h.AssistCode,h.Type,"
				+ " " + "h.DealerTypeID,h.TradeID,h.AreaID,h.DftEmployeeID,"
				+ " " + "d.LegalPerson,d.EnterpriseCode,d.TaxCode,d.TrustLimitation,0 as TrustBatch,d.TrustStage,"
				+ " " + "d.TrustDayCount,d.Discount,d.RuleFunc,d.MaxPayDays,d.VendRuleFunc "
				+ " " + "from CP_DEALER h"
				+ " " + "full outer join cp_DealerTV d on h.ID = d.DealerID where h.CORPID=" + m_O9CorpID;
			DB2rst = stmt.executeQuery(sSQL);
		}
		
		if (DB2rst != null)
		{
			while (DB2rst.next())
			{
				// 往来户基本信息导入
				int id = DB2rst.getInt("ID");
				
				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, env);
				for(int i = 0; i < aRst.refValue.length; i++)
				{
					aRst.refValue[i].bkFirst();
				}
				aRst.refValue[0].bkInsertRow();
				
				String code = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				String name = modDBFunction.tostring(DB2rst.getBytes("Name")).trim();
					
				aRst.refValue[0].bkUpdateObject("code", code);						
				aRst.refValue[0].bkUpdateObject("name", name);			
				
				aRst.refValue[0].bkUpdateObject("ForeignName", modDBFunction.tostring(DB2rst.getBytes("ForeignName")).trim());	
				aRst.refValue[0].bkUpdateObject("NodeType", DB2rst.getInt("NodeType"));
					
				aRst.refValue[0].bkUpdateObject("CREATETIME", DateUtil.getCurrDate());
				aRst.refValue[0].bkUpdateObject("CREATEBYID", 1);
				// DlrTypeID is fixed at 10000. The source type survives only through C_D12.
				aRst.refValue[0].bkUpdateObject("DlrTypeID", 10000);
					
				aRst.refValue[0].bkUpdateObject("ShortName", modDBFunction.tostring(DB2rst.getBytes("ShortName")).trim());	
				aRst.refValue[0].bkUpdateObject("AssistCode", modDBFunction.tostring(DB2rst.getBytes("AssistCode")).trim());	
				
				// The main TaxCode, EnterpriseCode and LegalPerson fields stay blank. The source
				// legal person and enterprise code are stored in C_S12 and C_S13 instead.
				aRst.refValue[0].bkUpdateObject("TaxCode", "");					
				aRst.refValue[0].bkUpdateObject("TaxRegulationID", -1);
				aRst.refValue[0].bkUpdateObject("EnterpriseCode","");						
				aRst.refValue[0].bkUpdateObject("LegalPerson", "");					
				aRst.refValue[0].bkUpdateObject("level", 1);
				aRst.refValue[0].bkUpdateObject("parentID", 0);						
				aRst.refValue[0].bkUpdateObject("CodeType", 0);
				aRst.refValue[0].bkUpdateObject("IDealerID",-1);						
					
				aRst.refValue[0].bkUpdateObject("C_S11", modDBFunction.tostring(DB2rst.getBytes("AssistCode")).trim());	
				aRst.refValue[0].bkUpdateObject("C_S12", modDBFunction.tostring(DB2rst.getBytes("LegalPerson")).trim());					
				aRst.refValue[0].bkUpdateObject("C_S13", modDBFunction.tostring(DB2rst.getBytes("EnterpriseCode")).trim());					
				aRst.refValue[0].bkUpdateObject("C_S14", modDBFunction.tostring(DB2rst.getBytes("RuleFunc")).trim());	
				aRst.refValue[0].bkUpdateObject("C_S15", modDBFunction.tostring(DB2rst.getBytes("VendRuleFunc")).trim());	
											
				//往来户类别属性字典
				int oldID =  DB2rst.getInt("DealerTypeID");
				// A dealer type missing from oDealerType yields null here.
				aRst.refValue[0].bkUpdateObject("C_D12", oDealerType.get(oldID));
				
				aRst.refValue[0].bkUpdateObject("C_F11", DB2rst.getDouble("TrustLimitation"));							
				aRst.refValue[0].bkUpdateObject("C_F12", DB2rst.getDouble("Discount"));							
				aRst.refValue[0].bkUpdateObject("C_I11", DB2rst.getInt("TrustBatch"));							
				
				aRst.refValue[0].bkUpdateObject("C_I12", DB2rst.getInt("TrustStage"));							
				aRst.refValue[0].bkUpdateObject("C_I13", DB2rst.getInt("TrustDayCount"));	
				
				aRst.refValue[0].bkUpdateObject("C_I14", DB2rst.getInt("MaxPayDays"));	
				
				aRst.refValue[0].bkUpdateObject("MempID", -1);	
				
				aRst.refValue[0].bkUpdateObject("PayCondition", -1);
				aRst.refValue[0].bkUpdateObject("InvoiceRequest", "");
				aRst.refValue[0].bkUpdateObject("OutRequest",  "");
				aRst.refValue[0].bkUpdateObject("SendRequest", "");

				aRst.refValue[0].bkUpdateObject("Nationality",  -1);
				aRst.refValue[0].bkUpdateObject("Region",  -1);
				aRst.refValue[0].bkUpdateObject("Industry",  -1);

				aRst.refValue[1].bkInsertRow();
				
				aRst.refValue[1].bkUpdateObject("CorpID", m_CorpID);
				aRst.refValue[1].bkUpdateObject("UpdateTime", DateUtil.getCurrDate());
				aRst.refValue[1].bkUpdateObject("UpdateByID", 1);
				aRst.refValue[1].bkUpdateObject("status", DB2rst.getInt("status"));
				// Every dealer gets COINID 10000 and -1 for all of its receivable and payable
				// subject IDs.
				aRst.refValue[1].bkUpdateObject("COINID", 10000);
				aRst.refValue[1].bkUpdateObject("NOTES", modDBFunction.tostring(DB2rst.getBytes("Notes")).trim());
				aRst.refValue[1].bkUpdateObject("FOREIGNNOTES", modDBFunction.tostring(DB2rst.getBytes("ForeignNotes")).trim());
				aRst.refValue[1].bkUpdateObject("TYPE", modDBFunction.tostring(DB2rst.getBytes("Type")).trim());
				
				// Writes DGROUP01..DGROUP20 = -1; names below 10 are zero-padded.
				for (int i = 1; i < 21; i++) {
					if (i < 10) {
						aRst.refValue[1].bkUpdateObject("DGROUP0" + Integer.toString(i), -1);
					} else {
						aRst.refValue[1].bkUpdateObject("DGROUP" + Integer.toString(i), -1);
					}
				}
				
				aRst.refValue[1].bkUpdateObject("DueID", -1);					
				aRst.refValue[1].bkUpdateObject("ImprestID", -1);					
				aRst.refValue[1].bkUpdateObject("ReceivablesID", -1);					
				aRst.refValue[1].bkUpdateObject("SubscriptionID", -1);	
				
				// A separate statement, because stmt still holds the open dealer result set.
				java.sql.Statement tmpStmt = modDBFunction.getDBStatement();		
				// Address type 'M' or 'P' becomes 4, 'B' becomes 3 and 'F' becomes 1. Any other
				// value is NULL, which reads back as an empty string.
				sSQL = "select name,ForeignName,case when Type='M' or Type='P' then 4 when Type='B' then 3 when Type='F' then 1 end Type ,"
					+ " " + "PostalCode,TELEPHONE,FAX,EMAIL,HTTP,LINKMAN,FLINKMAN from CP_DEALERADR where DealerID=" + Integer.toString(id);
				ResultSet rstAdr = tmpStmt.executeQuery(sSQL);
				
				BillMetaLinkedTable oTable = BillUIHelp.getMetaTable("About_LinkMan");
				// One linkman document is created per dealer and reset before each address, so
				// every address saves its own linkman bill.
				doc = new BillDocument(env, oTable);
				if (rstAdr != null)
				{
					int i=0;

					doc.reset();
					BKRowSet rstHead = doc.getRst(1);
					BKRowSet rstDtl = doc.getRst(2);		
					
					while (rstAdr.next()) {
						doc.reset();
						rstHead = doc.getRst(1);
						rstDtl = doc.getRst(2);
						// 联系人信息导入
						String fax = modDBFunction.tostring(rstAdr.getBytes("FAX")).trim();
						String tel = modDBFunction.tostring(rstAdr.getBytes("TELEPHONE")).trim();

						rstHead.bkInsertRow();
						rstHead.bkUpdateObject("CorpID", m_CorpID);
						rstHead.bkUpdateObject("no", "");
						rstHead.bkUpdateObject("status", 0);
						rstHead.bkUpdateObject("BilTypeID", -1);
				
						rstDtl.bkInsertRow();					
						rstDtl.bkUpdateObject("CorpID", m_CorpID);
						rstDtl.bkUpdateObject("ForeignName", modDBFunction.tostring(rstAdr.getBytes("FLinkMan")).trim());
						rstDtl.bkUpdateObject("WorkPhone", tel);
						rstDtl.bkUpdateObject("MobilePhone", "");
						rstDtl.bkUpdateObject("EMail", modDBFunction.tostring(rstAdr.getBytes("email")).trim());
						rstDtl.bkUpdateObject("NetLink", modDBFunction.tostring(rstAdr.getBytes("http")).trim());
						rstDtl.bkUpdateObject("LinkDef", 1);
						rstDtl.bkUpdateObject("Name", modDBFunction.tostring(rstAdr.getBytes("LinkMan")).trim());
						rstDtl.bkUpdateObject("Gender", 0);
						rstDtl.bkUpdateObject("HeadShip", "");
						rstDtl.bkUpdateObject("Fax", fax);
						
						// The document is serialized and sent to the "SaveObject" sub-operation.
						// doc.getBillID() then supplies the LinkManID for the address row.
						sDoc = doc.saveToStr();
						sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
						int LinkManID = doc.getBillID();
						
						// 地址信息导入
						aRst.refValue[2].bkInsertRow();
						aRst.refValue[2].bkUpdateObject("AdrName", modDBFunction.tostring(rstAdr.getBytes("name")).trim());				
						aRst.refValue[2].bkUpdateObject("PostalCode", modDBFunction.tostring(rstAdr.getBytes("PostalCode")).trim());							
						// Only the first address in query order is marked as the default.
						aRst.refValue[2].bkUpdateObject("IsDefault", i==0?1:0);							
						aRst.refValue[2].bkUpdateObject("AddressEng", modDBFunction.tostring(rstAdr.getBytes("ForeignName")).trim());			
						aRst.refValue[2].bkUpdateObject("LinkManID", LinkManID);									
						aRst.refValue[2].bkUpdateObject("AddressType", modDBFunction.tostring(rstAdr.getBytes("Type")).trim());					
						i++;
					}
					rstAdr.close();
				}
				tmpStmt.close();	
				
				
				tmpStmt = modDBFunction.getDBStatement();		
				sSQL = "select Code,Name,ForeignName,Notes,ForeignNotes,case when isdefault = 'Y' then 1 else 0 end IsDefault "
					+ " " + "from CP_DEALERBANK where DealerID=" + Integer.toString(id);
				ResultSet rst2 = tmpStmt.executeQuery(sSQL);
				if (rst2 != null)
				{
					while (rst2.next())
					{
						// 银行信息导入
						aRst.refValue[3].bkInsertRow();
						aRst.refValue[3].bkUpdateObject("BankAccount", modDBFunction.tostring(rst2.getBytes("Code")).trim());	
						aRst.refValue[3].bkUpdateObject("BankName", modDBFunction.tostring(rst2.getBytes("Name")).trim());							
						// A bank account whose isdefault is 'Y' becomes 1; every other account
						// becomes 0.
						aRst.refValue[3].bkUpdateObject("IsDefault", rst2.getInt("IsDefault"));							
						aRst.refValue[3].bkUpdateObject("SwiftNumber", "");		
						aRst.refValue[3].bkUpdateObject("Beneficiary", "");			
						aRst.refValue[3].bkUpdateObject("Address",  "");									
						aRst.refValue[3].bkUpdateObject("BankNotes",  modDBFunction.tostring(rst2.getBytes("Notes")).trim());					
					}
					rst2.close();
				}
				tmpStmt.close();	
					
				// Saves the dealer with all the address and bank rows gathered above.
				BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				System.out.println("字典Key:" + sItemKey + ";" 
						+ "Code:" + code + ";"
						+ "Name:" + name);					
				Thread.sleep(500);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	
	// 导入基础数据前检查操作
	public static boolean CheckBeforeImportBiz(Env env)	{
		// Checks that the target and source periods line up and loads m_StartDate, m_BasicCurrency
		// and m_EndPeriodID for the balance imports. Each failed check shows a warning dialog and
		// returns false. Any exception does the same after printing its stack trace.
		String sInfor;
		int InitPeriodID = -1;
		
		try {
			// 当前业务会计期间检查
			String sSQL = "select cp.id,cp.StartDate from cp_Period cp"
						+ " " +  "join SCM_BillConfig c on cast(c.ConfigValue as datetime)>=cp.StartDate and cast(c.ConfigValue as datetime)<=cp.EndDate where c.ConfigName='EnablePeriod' and c.CorpID=" + Integer.toString(m_CorpID);	
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rst == null) {
				sInfor = "myERP业务还未进行初始化会计期设置";
				JOptionPane.showMessageDialog(null, sInfor, "警告",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			rst.bkFirst();
			
			InitPeriodID = rst.bkGetInt("id");
			
			// The period start is stored with the time at midnight; it becomes the BillDate of
			// every balance bill.
			m_StartDate = DateUtil.format(rst.bkGetDate("StartDate"),"yyyy-MM-dd 00:00:00");		
			
			//本位币检查
			sSQL = "select CurrentCurrencyId from ERA_SysInfo where id=10000";
			rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rst == null) {
				sInfor = "在myERP中未能找到本位币的相关设置信息，请确认";
				JOptionPane.showMessageDialog(null, sInfor, "警告",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			rst.bkFirst();
			m_BasicCurrency = rst.bkGetInt("CurrentCurrencyId");
			
			java.sql.Statement stmt = modDBFunction.getDBStatement();
			
			//O9当前会计期间检查
			sSQL = "select cast(content as Integer) CURKJQ from s_config where name='CurKJQ'" ;
			
			ResultSet r1 = stmt.executeQuery(sSQL);
			
			int O9CurKJQ = -1;
			if (r1 == null) {
				sInfor = "找不到O9中当前会计期的设置，请确认";
				JOptionPane.showMessageDialog(null, sInfor, "警告",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			r1.next();
			O9CurKJQ = r1.getInt("CURKJQ");
			
			//O9计算至当前期间的前一个已结期间
			sSQL = "select  P_KJQID from p_kjq where p_corpid=" + Integer.toString(m_CorpID) 
					+ " " + "and p_kjqid < " + Integer.toString(O9CurKJQ)
					+ " " + "order by p_kjqid desc  Fetch First 1 Rows Only";
			
			ResultSet r2 = stmt.executeQuery(sSQL);
			if (r2 == null) {
				sInfor = "找不到O9会计期设置，请确认";
				JOptionPane.showMessageDialog(null, sInfor, "警告",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			r2.next();
			m_EndPeriodID = r2.getInt("P_KJQID");
			
			// The target's initial period ID must equal that source period ID numerically.
			// Otherwise the import stops before any balances are touched.
			if (InitPeriodID != m_EndPeriodID) {
				sInfor = "myERP业务初始会计期设置与O9最后结算会计期不一致，请确认";
				JOptionPane.showMessageDialog(null, sInfor, "警告",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			stmt.close();
	       } catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "警告",
					JOptionPane.ERROR_MESSAGE);
			return false;
	        }
		return true;
	}
	
	//导入库存期初
	public static boolean ImportStorageBalance(Env env, IBillViewerMgr viewerMgr)
	{		
		// Deletes all SCM_StockBill rows and their details, then turns the source stock balances
		// of m_EndPeriodID into StockBill documents with at most 100 detail rows each. Skipped
		// rows are listed in a temporary file that is opened in notepad. Any Throwable shows a
		// dialog and returns false before that file is written.
		try {

			String sSQL = "delete from SCM_StockBill";
			BillMidLib.MBillContext_DBQuery(sSQL, env);
			
			sSQL = "delete from SCM_StockBillDtl"; 
			BillMidLib.MBillContext_DBQuery(sSQL, env);
			
			BillDocument doc = new BillDocument(env, BillUIHelp.getMetaTable("StockBill"));
			BillViewer billViewer = new BillViewer(viewerMgr, doc);
			doc.reset();
			BKRowSet rstHead = null, rstDtl = null;

			// The left join adds one row per batch. A balance row without batches gets Batch ''
			// and BatchEndAmount -1, and that -1 tells the later branch to use the whole balance.
			sSQL = "select  b.P_KJQID,b.P_StockID,b.P_ItemID,b.P_Item_UnitID,b.EndAmount,b.EndMoney,m.Code as MCode,m.Name as MName,w.Code as WCode,w.Name as WName,"
				 + " " + "COALESCE(ba.Batch,'') AS Batch,COALESCE(ba.EndAmount,-1) as BatchEndAmount,u.Name as UnitName"
				 + " " + "from H_Acc_Balan b"
				 + " " + "join cp_material m on m.ID=b.P_ItemID "
				 + " " + "join CP_WAREHOUSE w on w.id=b.P_StockID "
				 + " " + "join cp_materialunit u on u.id=b.P_Item_UnitID "
				 + " " + "left join H_Acc_Batch ba on ba.P_KJQID= b.P_KJQID and ba.P_ItemID=b.P_ItemID and ba.P_StockID=b.P_StockID "
				 + " " + "where b.EndAmount<>0 and b.P_KJQID=" + Integer.toString(m_EndPeriodID) 
				 + " " + "and b.P_CORPID=" + m_O9CorpID
				 + " " + "order by b.P_ItemID ";
			
			java.sql.Statement stmt =  modDBFunction.getDBStatement();
			ResultSet r = stmt.executeQuery(sSQL);
			
			if (r != null) {
				String name;
				String sWName;
				int tmpID = -1;
				double tmpQty = 0.0, tmpBatchQty = 0.0, tmpMoney = 0.0;
				double amount;
				double money;
				int i = 0;
				// isNeedHead and i together decide when a new bill header is written: at the first
				// row, and again after every 100 saved detail rows.
				boolean isNeedHead = true;
				while (r.next()) {
					if (i == 0 && isNeedHead) {
						doc.reset();
						// Stock bill documents keep the header in rowset 2 and the details in
						// rowset 3.
						rstHead = doc.getRst(2);
						rstDtl = doc.getRst(3);
						isNeedHead = false;
						rstHead.bkInsertRow();					
						rstHead.bkUpdateObject("CorpID", m_CorpID);
						rstHead.bkUpdateObject("BillTypeID", 10120);
						rstHead.bkUpdateObject("BillDate", m_StartDate);
						rstHead.bkUpdateObject("Month", m_EndPeriodID);
						rstHead.bkUpdateObject("Maker", 1);
						rstHead.bkUpdateObject("MakeDate", DateUtil.getCurrDate());
						rstHead.bkUpdateObject("Mender", 1);
						rstHead.bkUpdateObject("EditDate", DateUtil.getCurrDate());
						rstHead.bkUpdateObject("Checker", -1);
						rstHead.bkUpdateObject("CheckDateTime", DateUtil.getCurrDate());
						rstHead.bkUpdateObject("Status", 0);
						rstHead.bkUpdateObject("Notes", "");
						rstHead.bkUpdateObject("CorpAwID", 10000);
						rstHead.bkUpdateObject("EmpID", -1);
						rstHead.bkUpdateObject("DepartmentID", -1);
						rstHead.bkUpdateObject("CurrencyRateType", 0);
						rstHead.bkUpdateObject("BasicCurrencyID", m_BasicCurrency);
						rstHead.bkUpdateObject("DealerID", -1);
						rstHead.bkUpdateObject("CurrencyID", m_BasicCurrency);
						rstHead.bkUpdateObject("Rate", 1);
						rstHead.bkUpdateObject("Condition_1", 0);
						rstHead.bkUpdateObject("OrderID", 0);
						rstHead.bkUpdateObject("DealerAddress", "");
						rstHead.bkUpdateObject("LinkMan", 0);
						rstHead.bkUpdateObject("Note", "");
						rstHead.bkUpdateObject("Request", "");
						rstHead.bkUpdateObject("PostCode", "");
						rstHead.bkUpdateObject("IsPush", 0);
						
					}
					name = modDBFunction.tostring(r.getBytes("MName")).trim();
					sWName = modDBFunction.tostring(r.getBytes("WName")).trim();
					amount = r.getDouble("EndAmount");
					money = r.getDouble("EndMoney");
					// A row with quantity <= 0, or with a positive quantity but money <= 0, is
					// logged and skipped, and i is not increased. For example, quantity 5 with
					// money 0 is skipped. Every remaining row therefore has a quantity above 0, so
					// the price division is defined.
					if (r.getDouble("EndAmount") <= 0 
						|| (r.getDouble("EndAmount") > 0 && r.getDouble("EndMoney") <= 0)) {
						sBillErr = sBillErr + "\r\n" + "余额数据异常：" + name + StringUtil.Space(2) + "[" + sWName + "]" + "[" + amount + "]" + "[" + money + "]";
						continue;
					}
					rstDtl.bkInsertRow();
					i++;					
					// 获取库存单据载过来的基本信息
					rstDtl.bkUpdateObject("CorpID", m_CorpID);	
					
					tmpID = r.getInt("P_ItemID");	
					if (tmpID > 0){
						String sDicCode = modDBFunction.getCodeByDicTableName("cp_material", tmpID);
						rstDtl.bkUpdateObject("ItemID", modCommon.getDictIDByCode(env, "Material", sDicCode));
					} else {
						rstDtl.bkUpdateObject("ItemID", -1);
					}					
					
					tmpID = GetUnitIDByName(modDBFunction.tostring(r.getBytes("UnitName")).trim(), env);				
					rstDtl.bkUpdateObject("UnitID", tmpID);
					rstDtl.bkUpdateObject("BasicUnitID", tmpID);
					rstDtl.bkUpdateObject("UnitRate", 1);
	
					tmpQty = r.getDouble("EndAmount");
					tmpBatchQty = r.getDouble("BatchEndAmount");
					tmpMoney = r.getDouble("EndMoney");
					
					// Without a batch, the full balance is used. With a batch, the unit price is
					// EndMoney / EndAmount and the row value is that price times the batch
					// quantity. For example, EndAmount 10, EndMoney 50 and batch quantity 4 give
					// price 5 and money 20.
					if (tmpBatchQty == -1) {
						rstDtl.bkUpdateObject("Qty", tmpQty);
						rstDtl.bkUpdateObject("BasicQty", tmpQty);
						rstDtl.bkUpdateObject("GoodsPrice", tmpMoney/tmpQty);
						rstDtl.bkUpdateObject("GoodsMoney", tmpMoney);
						rstDtl.bkUpdateObject("BatchNo", "");							
					}
					else {
						rstDtl.bkUpdateObject("Qty", tmpBatchQty);
						rstDtl.bkUpdateObject("BasicQty", tmpBatchQty);
						rstDtl.bkUpdateObject("GoodsPrice", tmpMoney/tmpQty);
						rstDtl.bkUpdateObject("GoodsMoney", (tmpMoney/tmpQty)*tmpBatchQty);
						rstDtl.bkUpdateObject("BatchNo", modDBFunction.tostring(r.getBytes("Batch")).trim());
					}			
					rstDtl.bkUpdateObject("BeforeDiscTaxPrice", 0);
					rstDtl.bkUpdateObject("BasicBeforeDiscTaxPrice", 0);
					rstDtl.bkUpdateObject("BeforeDiscNoTaxPrice", 0);
					rstDtl.bkUpdateObject("BasicBeforeDiscNoTaxPrice", 0);	
					rstDtl.bkUpdateObject("DiscountRate", 100);				
					rstDtl.bkUpdateObject("Discount", 0);
					rstDtl.bkUpdateObject("BasicDiscount", 0);
					rstDtl.bkUpdateObject("Price", 0);
					rstDtl.bkUpdateObject("BasicPrice", 0);
					rstDtl.bkUpdateObject("Sum", 0);
					rstDtl.bkUpdateObject("BasicSum", 0);
					rstDtl.bkUpdateObject("TaxRate", 0);
					rstDtl.bkUpdateObject("Tax", 0);
					rstDtl.bkUpdateObject("BasicTax", 0);				
					rstDtl.bkUpdateObject("CostPrice", 0);
					rstDtl.bkUpdateObject("BasicCostPrice", 0);
					rstDtl.bkUpdateObject("CostMoney", 0);
					rstDtl.bkUpdateObject("BasicCostMoney", 0);
					tmpID = r.getInt("P_StockID");
					if (tmpID > 0){
						String sDicCode = modDBFunction.getCodeByDicTableName("CP_WAREHOUSE", tmpID);
						rstDtl.bkUpdateObject("IStockID", modCommon.getDictIDByCode(env,"WareHouse", sDicCode));										
					}
					else {
						rstDtl.bkUpdateObject("IStockID", -1);	
					}
					
					BKRowSet rs;
					
					// Looks up the stock state using the warehouse ID just written. When no state
					// is found, the row falls back to 10000.
					sSQL = "select StockState from CP_WareHouseStock where id=" 
							+ Integer.toString(rstDtl.bkGetInt("IStockID")) + " limit 1";
					rs = BillMidLib.MBillContext_DBQuery(sSQL, env);

					if (rs != null && rs.bkSize() > 0) {		
						rs.bkFirst();
						rstDtl.bkUpdateObject("IStockState", rs.bkGetInt("StockState"));
					}
					else {
						rstDtl.bkUpdateObject("IStockState", 10000);
					}
					rstDtl.bkUpdateObject("OStockID", -1);
					rstDtl.bkUpdateObject("OStockState", -1);
					rstDtl.bkUpdateObject("Condition_2", 0);
					rstDtl.bkUpdateObject("DSourceID", 0);
					rstDtl.bkUpdateObject("DOrderID", 0);
					// i is the 1-based position of this row within the current bill.
					rstDtl.bkUpdateObject("RowNo1", i);
					rstDtl.bkUpdateObject("BatchIndex", 0);
					rstDtl.bkUpdateObject("Flag", 0);
					rstDtl.bkUpdateObject("TakingFlag", 0);
					rstDtl.bkUpdateObject("ProductBatchNo", "");
					rstDtl.bkUpdateObject("ValidDays", 0);
					rstDtl.bkUpdateObject("DSourceNo", "");
					rstDtl.bkUpdateObject("DOrderNO", "");
						
					System.out.println("单据Key:其他入库StockBill;" + "物料名称:" + name + ";" + "仓库名称:" + sWName + ";" + "数量:" + amount + ";" + "金额:" + money);

					// At 100 rows the bill is saved through the viewer. Setting isNeedHead makes
					// the next valid row start a new header in a freshly reset document.
					if (i == 100) {
						doc.setRst(2, rstHead);
						doc.setRst(3, rstDtl);
						billViewer.UIOperation("B_TreeSaveStockBill", true, false);
						Thread.sleep(500);
						i = 0;
						isNeedHead = true;
					}
				}
				
				// Saves the final bill if it holds any rows. A bill whose rows were all skipped is
				// not saved.
				if (i > 0) {
					doc.setRst(2, rstHead);
					doc.setRst(3, rstDtl);
					billViewer.UIOperation("B_TreeSaveStockBill", true, false);
				}
				r.close();
			}	
			stmt.close();
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "警告", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Writes the collected skip messages to a new temporary file and opens it with notepad. An
		// IOException is only logged, and the method still returns true.
		if (sBillErr.length() > 0) {
			File tempFile = null;
			try {
				tempFile = File.createTempFile("GenLogfile", ".tmp");
				String sfile = tempFile.getAbsolutePath();
				FileUtil.String2File(sBillErr, tempFile);

				Runtime.getRuntime().exec("notepad " + sfile);
			} catch (IOException ex) {
				DebugUtil
						.error("There was a problem creating/writing to the temp file");
				ex.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Imports both money balance types. Both calls run even if the first one fails, and the result
	 * is true only when both succeed.
	 */
	public static boolean ImportStorageMoneyBalance(Env env, IBillViewerMgr viewerMgr) {
		boolean bO = ImportMoneyBalance(env, viewerMgr, "10340");
		boolean bI = ImportMoneyBalance(env, viewerMgr, "10240");
		
		return bO && bI;
	}
	 	
	//导入预收款、预付款余额
	private static boolean ImportMoneyBalance(Env env, IBillViewerMgr viewerMgr, String sType) {
		// Deletes the existing SCM_TransFunds bills of type sType, then saves one TransFunds bill
		// per source dealer balance above zero in m_EndPeriodID. Type "10340" reads EndOutInvMoney
		// and the other type reads EndInInvMoney. Any Throwable shows a dialog and returns false.
		try {
			
			String sSQL = "delete from SCM_TransFunds where BillTypeID=" + sType; 
			BillMidLib.MBillContext_DBQuery(sSQL, env);
			
			BillDocument doc = new BillDocument(env, BillUIHelp.getMetaTable("TransFunds"));
			BillViewer billViewer = new BillViewer(viewerMgr, doc);
			doc.reset();
			BKRowSet rstHead = null, rstDtl = null;
			
			if(sType == "10340") {
				sSQL = "select P_KJQID,P_DealerID,EndInInvMoney,EndOutInvMoney as EndMoney from H_Pay_Balan where EndOutInvMoney>0"
						+ " " + "and  P_KJQID=" + Integer.toString(m_EndPeriodID) 
						+ " " + "and P_CORPID=" + m_O9CorpID;
			} else {
				sSQL = "select P_KJQID,P_DealerID,EndInInvMoney,EndInInvMoney as EndMoney from H_Pay_Balan where EndInInvMoney>0"
						+ " " + " and  P_KJQID=" + Integer.toString(m_EndPeriodID) 
						+ " " + "and P_CORPID=" + m_O9CorpID;
			}
			java.sql.Statement stmt =  modDBFunction.getDBStatement();
			ResultSet r = stmt.executeQuery(sSQL);

			if (r != null) {
				int tmpID = -1;
				double dMoney = 0.0;
				while (r.next()) {
					// Each balance row gets its own freshly reset document with one header row and
					// no detail rows.
					doc.reset();
					rstHead = doc.getRst(2);
					rstDtl = doc.getRst(3);
					// 获取游标对应的数据
					rstHead.bkInsertRow();		
					rstHead.bkUpdateObject("CorpID", m_CorpID);
					rstHead.bkUpdateObject("BillTypeID", Integer.parseInt(sType));
					rstHead.bkUpdateObject("DType", "010");
					rstHead.bkUpdateObject("BillDate", m_StartDate);
					rstHead.bkUpdateObject("Month", m_EndPeriodID);
					rstHead.bkUpdateObject("Maker", 1);
					rstHead.bkUpdateObject("MakeDate", DateUtil.getCurrDate());
					rstHead.bkUpdateObject("Mender", 1);
					rstHead.bkUpdateObject("EditDate", DateUtil.getCurrDate());
					rstHead.bkUpdateObject("Checker", -1);
					rstHead.bkUpdateObject("CheckDateTime", DateUtil.getCurrDate());
					rstHead.bkUpdateObject("Status", 0);
					rstHead.bkUpdateObject("Notes", "");
					rstHead.bkUpdateObject("CorpAwID", 10000);
					rstHead.bkUpdateObject("SourceID", 0);
					rstHead.bkUpdateObject("EmpID", -1);
					rstHead.bkUpdateObject("DepartmentID", -1);
					rstHead.bkUpdateObject("CurrencyRateType", 0);
					rstHead.bkUpdateObject("BasicCurrencyID", m_BasicCurrency);
				
					tmpID = r.getInt("P_DealerID");		
					// A non-positive source dealer ID gives DealerID -1. Otherwise the dealer is
					// found in the target by its source code.
					if ((tmpID > 0)) {
						String sDicCode = modDBFunction.getCodeByDicTableName("CP_DEALER", tmpID);
						rstHead.bkUpdateObject("DealerID", modCommon.getDictIDByCode(env, "Dealer", sDicCode));	
					}
					else {
						rstHead.bkUpdateObject("DealerID", -1);
					}	
				
					rstHead.bkUpdateObject("DealerAddress", "");
					rstHead.bkUpdateObject("LinkMan", 0);
					rstHead.bkUpdateObject("PostCode", "");
					rstHead.bkUpdateObject("CurrencyID", m_BasicCurrency);
					rstHead.bkUpdateObject("Rate", 1);
					rstHead.bkUpdateObject("Condition_1", 0);
					// The whole balance is recorded as unhooked in both the original and the basic
					// amounts. Because the rate is 1 and the currency is the base currency, the
					// basic amounts equal the original ones.
					dMoney = r.getDouble("EndMoney");	 		
					rstHead.bkUpdateObject("Money", dMoney);
					rstHead.bkUpdateObject("HookMoney", 0);
					rstHead.bkUpdateObject("UnHookMoney", dMoney);
					rstHead.bkUpdateObject("BasicMoney", dMoney);
					rstHead.bkUpdateObject("HookBasicMoney", 0);
					rstHead.bkUpdateObject("UnHookBasicMoney", dMoney);
					rstHead.bkUpdateObject("H_InvoiceNo", "");
					rstHead.bkUpdateObject("Note", "");
					rstHead.bkUpdateObject("IsHookDtl", 1);
					rstHead.bkUpdateObject("IsPush", 0);
					rstHead.bkUpdateObject("HSourceNo", "");
					rstHead.bkUpdateObject("None", "-1");
					
					doc.setRst(2, rstHead);
					doc.setRst(3, rstDtl);

					// Saves through the same viewer operation that the stock balance import uses.
					billViewer.UIOperation("B_TreeSaveStockBill", true, false);
					if(sType == "10340") {
						System.out.println("单据Key:预付款TransFunds;" + "往来户ID:" + tmpID + ";"
								+  "金额:" + dMoney);
					} else {
						System.out.println("单据Key:预收款TransFunds;" + "往来户ID:" + tmpID + ";"
								+  "金额:" + dMoney);
					}
					Thread.sleep(500);
				}
				r.close();
			}
			stmt.close();
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "警告",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Bill viewer manager captured by AppLogin. main passes it to the balance imports, which need
	 * a viewer to save their bills.
	 */
	private static IBillViewerMgr g_viewerMgr = null;

	/**
	 * Starts the application shell with server and service settings taken from SharedBundle, and
	 * keeps its viewer manager. It returns true only when an App instance exists and env has a
	 * non-blank DSN; env is the object main fetched before login.
	 */
	private static Boolean AppLogin(Env env) {
		MDIMain myerp = new MDIMain();
		try {
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
		} catch (Throwable ex) {
			// Any failure while configuring the server is wrapped by BKException.dealEx and
			// rethrown, so main ends with that exception.
			throw BKException.dealEx(ex);
		}
		myerp.init();
		g_viewerMgr = myerp.mdiMainObj;
		myerp.start();

		if (App.getInstance() != null && env != null
				&& !StringUtil.isBlankOrNull(env.getDSN())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs the whole migration. It logs in, resets state for source corp 1000, checks the periods,
	 * then runs each step only while the previous one returned true. A step that throws ends main
	 * with that exception. The result of the final money balance step is ignored, and "finished"
	 * is printed once the chain is done.
	 */
	public static void main(String[] args) throws Throwable
	{
		Env env = App.getGlobalEnv();
		Boolean bLogin = AppLogin(env);
		if (!bLogin) {
			JOptionPane.showMessageDialog(null, "不能启动MYERP平台", "警告",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		m_CorpID = -1;
		m_EndPeriodID = -1;
		m_StartDate = "";
		m_BasicCurrency = -1;
		sBillErr = "";
		oMtlType.clear();
		oDealerType.clear();
			
		boolean b = InitForUpgrade(1000);
		
		// When this check fails, an extra warning is shown on top of the specific one from the
		// check, and nothing is imported.
		b = modUpgradeBiz.CheckBeforeImportBiz(env);
		if (!b) {
			JOptionPane.showMessageDialog(null, "MyERP业务相关参数设置不正确，该操作不能执行", "警告",
					JOptionPane.ERROR_MESSAGE);
			return;	
		}

		if (b) b = modUpgradeBiz.ImportUnit(env);		//导入计量单位
		
		if (b) b = modUpgradeBiz.SetDicExpand(env);	// 扩展字典设置			
		
		if (b) b = modUpgradeBiz.PreSetStrategy(env);	// 业务策略设置	
	
		// Dealers are imported before materials, because ImportMaterial finds each supplier by its
		// dealer code.
		if (b) b = modUpgradeBiz.ImportDealer(env);		//  导入往来户基本信息
	
		if (b) b = modUpgradeBiz.ImportMaterial(env);		//  导入物料信息
		
		// Needs m_EndPeriodID, m_StartDate and m_BasicCurrency from the check, as well as the
		// materials and units imported earlier.
		if (b) b = modUpgradeBiz.ImportStorageBalance(env, g_viewerMgr);		//  导入库存余额
		
		if (b) modUpgradeBiz.ImportStorageMoneyBalance(env, g_viewerMgr);	// 导入预收预付款余额
		
		System.out.println("finished");
	}

}
