/*
 * Seeds a new system database with its default records and login tables, and guards each step so a
 * rerun adds only what is missing. When a login center is configured, it can intercept the call
 * and skip everything. Otherwise init inserts an administrator operator, an admin role with its
 * operator link, and an account corporation, each only when its table is empty. It then creates
 * the S_Login and Sys_LoginInfo tables if they are absent, and seeds the system info row and the
 * corporation-account wrap row when the bill metadata defines those tables.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

/**
 * 描述: 默认登陆中心初始化<br>
 */
public class SysLoginInitDatabase extends InitDatabase {

	public static final SysLoginInitDatabase Instance = new SysLoginInitDatabase();

	private SysLoginInitDatabase() {
	}

	protected void init(IContext ctx) throws Throwable {

		// C.0 check loginCenter
		ILoginCenter loginCenter = EnvUtil.getLoginCenter();
		if (loginCenter != null) {
			// An INTERCEPT result ends init at once, so none of the steps below run, including the
			// table creation.
			if (loginCenter.checkInitDatabase(ctx) == IntfType.INTERCEPT) {
				return;
			}
		}

		// C.1 System initialization, add default operators and roles
		IDBManager dbMngr = ctx.getDBM();
		// 1.1 init user
		String sql = "select count(*) a from gp_operator where id<>-1";
		BKRowSet bKRowSet = dbMngr.getResultSet(sql);
		bKRowSet.bkNext();
		// The count leaves out the row with id -1, so a table holding only that row still gets the
		// administrator inserted with ID 1.
		if (bKRowSet.bkGetInt(1) == 0) {
			String insertopt = "INSERT INTO gp_operator (ID, CODE, NAME, FOREIGNNAME, CREATEBYID, UPDATEBYID, STATUS, NODETYPE, PASSWORD, createTime, updateTime,Tleft,TRight,ParentID,"
					+ dbMngr.SQLFormatName("Level")
					+ ") "
					+ "VALUES (1,'ADMINISTRATOR','系统管理员','Administrator',1,1,1,0,'53533B3B5A5A343453533B3B5A5A3333131351513E3E5555', "
					+ dbMngr.SQLCurrentTimeStamp(false)
					+ ", "
					+ dbMngr.SQLCurrentTimeStamp(false) + ",3,4,0,1)";
			dbMngr.executeUpdate(insertopt);
			boolean addOptNodeType = false;
			BillMetaData bMD = ctx.getBillMetaData();
			BillMetaLinkedTable metaTable = bMD.getMetaTableByTableName("gp_operator");
			// OPTNODETYPE is written only when the gp_operator metadata declares that column, so
			// deployments whose metadata lacks it skip the update.
			if(metaTable.MetaFields.GetFieldByDBColumn("OPTNODETYPE") != null){
				addOptNodeType = true;
			}
			if (addOptNodeType) {
				// 初始化 OPTNODETYPE 字段
				dbMngr.executeUpdate("update gp_operator set OPTNODETYPE=0 where ID = 1");
			}
		}
		// The rowset is closed whichever branch ran, and the variable is then reused for the next
		// count.
		bKRowSet.close();
		// 1.2 init role
		bKRowSet = dbMngr.getResultSet("select count(*) a from gp_roles where id <>-1");
		bKRowSet.bkNext();
		if (bKRowSet.bkGetInt(1) == 0) {
			String insertRole = "insert into gp_roles(id, code, name, foreignName, createByID, updateByID, status, createTime, updateTime,Tleft,TRight,ParentID,"
					+ dbMngr.SQLFormatName("Level")
					+ ") "
					+ "values (1, 'ADMIN', '系统管理员', 'Administrator',1,1,1, "
					+ dbMngr.SQLCurrentTimeStamp(false) + ", " + dbMngr.SQLCurrentTimeStamp(false) + ",3,4,0,1)";
			dbMngr.executeUpdate(insertRole);

			// The link row ties operator 1 to role 1 by fixed IDs, and it is inserted only in the
			// branch where the roles table was empty.
			String insertROpt = "insert into gp_optRole(id, optID, roleID) values (1, 1, 1)";
			dbMngr.executeUpdate(insertROpt);
		}
		bKRowSet.close();
		// 1.3 init corporations
		String sqlCheckCorp = "select count(*) a from gp_corporation where IsAccount = 'Y'";
		bKRowSet = dbMngr.getResultSet(sqlCheckCorp);
		bKRowSet.bkNext();
		// This is the same seed row that SysDSNInitDatabase inserts, here sent through
		// executeUpdate instead of the prepared-statement call.
		if (bKRowSet.bkGetInt(1) == 0) {
			StringBuffer sqlInsertCorp = new StringBuffer();
			sqlInsertCorp
					.append("insert into gp_corporation (ID, Code, Name, ForeignName, status,TLeft,Tright,ParentID,")
					.append(UtilSQL.SQLFormatName("LEVEL", dbMngr.getDBType()))
					.append(",IsAccount, CREATEBYID, CREATETIME, UPDATEBYID, UPDATETIME, NOTES, FOREIGNNOTES) ")
					.append("values (999, 'MYERP', 'Boke MyERP', '', 0, 3, 4, 0, 1,'Y', 1, ").append(
							dbMngr.SQLCurrentTimeStamp(false)).append(", 1, ").append(dbMngr.SQLCurrentTimeStamp(false))
					.append(", '', '')");
			dbMngr.executeUpdate(sqlInsertCorp.toString());
		}
		bKRowSet.close();
		// 1.4 init system infotables

		// create S_Login table
		if (!dbMngr.isExistTable("S_Login")) {
			MidTable table = new MidTable("s_login");
			table.addIntField("SessionID");
			table.addIntField("SessionMode");
			table.addVarcharField("computerName", 250);
			table.addVarcharField("SubSystemCode", 30);
			table.addIntField("CorpID");
			table.addIntField("OperatorID");
			table.addTimestampField("LoginTime");
			table.addTimestampField("LastActiveTime");
			table.addVarcharField("WSID", 100);
			table.addIntField("RoleID");
			dbMngr.executeUpdate(DBCreator.CreateTableSQL(dbMngr, table, 1));
		}
		// Sys_LoginInfo
		if (!dbMngr.isExistTable("Sys_LoginInfo")) {
			MidTable table = new MidTable("Sys_LoginInfo");
			table.addIntField("ID");
			table.addIntField("InfoLevel");
			table.addVarcharField("InfoType", 100);
			table.addTimestampField("createtime");
			table.addVarcharField("info", 250);
			table.addIntField("operatorID");
			table.addIntField("roleID");
			table.addIntField("corpID");
			table.addIntField("sessionID");
			dbMngr.executeUpdate(DBCreator.CreateTableSQL(dbMngr, table, 1));
		}
		// 1.5 init system info
		BillMetaData bMD = ctx.getBillMetaData();
		// Existence is checked by the bill metadata key SysInfo, but the count and the insert run
		// against the physical table era_sysinfo.
		if (bMD.MetaTables.exists("SysInfo")) {
			BKRowSet bkRowSet = dbMngr.getResultSet("select count(*) a from era_sysinfo");
			bkRowSet.bkFirst();
			int cnt = bkRowSet.bkGetInt(1);
			if (cnt == 0) {
				// A fixed literal, converted by SQLDateTimeFormStr, is used for both CreateTime
				// and UpdateTime, unlike the other seeds, which use the current timestamp.
				String time = "2008-07-23 16:41:51";
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT INTO era_sysinfo(ID,");
				sb.append("NodeType,Code,Name,ForeignName,Notes,ForeignNotes,Status,CreateById,CreateTime,UpdateById,UpdateTime,");

				sb.append("CorpName,BeginYear,StartPeriodId,CurrentPeriodId,PeriodExt,ManagerId,CurrentCurrencyId,IndustryId,");

				sb.append("ACCOUNTMODE,IsGLStart,");
				sb.append("CanEditVchNo,CanCheckMyVoucher,CanEditOtherSystemVoucher,CanEditOthersVoucher,");

				sb.append("IsAccountShowFullName,CanInputCashItem,WageStartPeriodID,WageCurrentPeriodID,");
				sb.append("AssetStartPeriodID,AssetCurrentPeriodID,FAACCOUNT,DEPREACCOUNT,DEVALUEACCOUNT,");
				sb.append("DEPREINTERVAL,NoDepreciationForNew,DEPREWITHDEVALUE,ASSETNOAUTO,CARDNOAUTO,");
				sb.append("LASTDEPREPERIODID,BAUTOTAXRATE,AUTOTAXTYPE,TAXPAYERTYPE,AUTOTAXSOURCE,INDUSTRIALCLASS,");
				sb.append("INDUSTRYCONFIRM,COMPUTERCODE,INDUSTRYENROLTYPE,TAXCODE,TAXMANAGECODE,TAXPAYERNAME,");
				sb.append("INDUSTRYTAXTYPE,REGISTERFUND,BSUPPLYTALLY,SUPPLYTALLYCORP,BINPUTTAXINFO,");

				sb.append("TaxStartPeriodID,AssetCheckGenVch,CanPeriodNextGL,CanDeleteOtherSystemVoucher,CanDeleteOthersVoucher,");

				sb.append("TLeft,TRight,");
				sb.append(dbMngr.SQLFormatName("Level"));
				sb.append(",");
				sb.append("ParentId,CorpId) VALUES (10000, 0, 'SYS', 'SYS', '', '', '', 0, 1, ");
				sb.append(dbMngr.SQLDateTimeFormStr(time));
				sb.append(", ");
				sb.append("1, ");
				sb.append(dbMngr.SQLDateTimeFormStr(time));

				// The values are purely positional against the long column list above, so adding
				// or reordering a column there needs the same change in these literal fragments,
				// or every later value lands in the wrong column.
				sb.append(", '', 0, 0, 0, 2, 0, 10000, 10017, ");

				sb.append(" '', 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1,");
				sb.append(" 3, 1, 1, 1, 1, -1, 0, '10000;10001;10002', 1, 1, -1, -1, '', -1, '', '', '', -1, 0.0000, 0, '',");
				sb.append(" 1, 0, 0, 0, 0, 0, 3, 4, 1, -1, 1000");

				sb.append(")");
				dbMngr.executeUpdate(sb.toString());
			}
		}
		// the system row 10000 of CorporationAccountWrap that GetBussInfo and the accounting export read
		if (bMD.MetaTables.exists("CorporationAccountWrap")) {
			BKRowSet bkRowSet = dbMngr.getPrepareResultSet("select count(*) a from CP_CorporationAccountWrap where ID=?", new Object[] { 10000 });
			bkRowSet.bkFirst();
			if (bkRowSet.bkGetInt(1) == 0) {
				// The row's nested-set bounds are taken from the table itself: with a current max
				// TRight of 8, TLeft becomes 9 and TRight 10, placing the new node to the right of
				// every existing range, with level 1 and parent 0.
				dbMngr.executePrepareUpdate("INSERT INTO CP_CorporationAccountWrap(ID,Code,Name,TLeft,TRight," + dbMngr.SQLFormatName("Level")
						+ ",ParentID) select ?,?,?,max(TRight)+1,max(TRight)+2,?,? from CP_CorporationAccountWrap",
						new Object[] { 10000, "SYS", "SYS", 1, 0 });
			}
		}
	}

}
