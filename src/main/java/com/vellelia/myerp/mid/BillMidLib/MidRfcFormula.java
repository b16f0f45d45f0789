/*
 * Dispatches named RFC formula functions. eval matches the name case-insensitively and routes it
 * to a parameter lookup, a raw SQL query returned as XML, a dictionary import, or a bill save,
 * delete or load. When DataConstant.SAFECALL is set, every branch except the parameter lookup
 * returns a fixed message string instead of running. Each private worker begins with a
 * LicenseGuard9 check on the context. The bill workers put the BillDocument they build into the
 * context before calling MBillDoc or OperationOpenByID and read the shared document back
 * afterwards. getNames publishes the names held in the pipe-delimited constant.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.rfc.MRfcBill;
import com.vellelia.myerp.billmeta.rfc.MRfcBills;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RfcDataUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.RowSet2XML;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationDeleteByID;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationOpenByID;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationSaveByID;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.BillDataImporter;
import unnamed.LicenseGuard9;

public class MidRfcFormula implements IMidFunction {
	// 对外提供的接口函数名列表
	private static final String rfcMethodNames = "|rfc_query|rfc_savebills|rfc_saveobject|rfc_deletebills|rfc_getbills|rfc_loadobject|rfc_savedict|rfc_dbquery|rfc_p|rfc_para|midpara|"
			.toLowerCase();

	/**
	 * The license check runs outside the try, so its exceptions reach the caller unwrapped. Any
	 * Throwable raised inside the try is rethrown as a RuntimeException whose message is the
	 * function name.
	 */
	@Override
	public Object eval(MBillContext context, String name, Object[] methodParam) {
		LicenseGuard9.checkByTime(context);
		try {
			if ("rfc_p".equalsIgnoreCase(name) || "rfc_para".equalsIgnoreCase(name)	|| "midPara".equalsIgnoreCase(name)) {
				// The lookup key is rfc_p__ followed by the first argument, so rfc_p("Year") reads
				// rfc_p__Year. A call with no arguments fails here and is wrapped below.
				return context.getParameter("rfc_p__" + methodParam[0]);
			}
			else if ("rfc_dbquery".equalsIgnoreCase(name)) {
				// The message is returned as the result, not thrown, so callers must tell it apart
				// from XML output.
				if (DataConstant.SAFECALL) return "安全设置已开启，此操作不允许调用。";	//安全设置
				else return queryDbToXml(context,methodParam);			
			}
			else if ("rfc_query".equalsIgnoreCase(name)) {
				if (DataConstant.SAFECALL) return "安全设置已开启，此操作不允许调用。";	//安全设置
				else return queryRfcToXml(context, methodParam);				
			}
			else if ("rfc_savedict".equalsIgnoreCase(name)) {
				// The task number is the current time formatted as yyyyMMddHHmmss. It is used only
				// in the names of the log files written when a one-argument import fails.
				if (DataConstant.SAFECALL) return "安全设置已开启，此操作不允许调用。"; //安全设置
				else saveDictionary(context, methodParam, DateUtil.format(new Date(), "yyyyMMddHHmmss"));
				return true;
			}
			else if ("rfc_savebills".equalsIgnoreCase(name) || "rfc_saveobject".equalsIgnoreCase(name)) {
				if (DataConstant.SAFECALL) return "安全设置已开启，此操作不允许调用。";	//安全设置
				else saveBills(context, methodParam);
				return true;
			}
			else if ("rfc_deletebills".equalsIgnoreCase(name) || "rfc_deleteobject".equalsIgnoreCase(name)) {
				//删除单据的函数，接收2个参数：1、实体对象Key，2、过滤条件的一串拼接字段。
				//返回1、true 2、错误信息。
				if (DataConstant.SAFECALL) return "安全设置已开启，此操作不允许调用。";	//安全设置
				else return deleteBills(context, methodParam);			
			}
			else if ("rfc_getbills".equalsIgnoreCase(name) || "rfc_loadobject".equalsIgnoreCase(name)) {
				//加载单据的方法
				//参数:1、实体对象Key，2、具体过滤条件。
				//返回 单据XML格式数据字段。
				if (DataConstant.SAFECALL) return "安全设置已开启，此操作不允许调用。";	//安全设置
				else return loadBills(context, methodParam);				
			}

		} catch (Throwable e) {
			// The original exception is kept as the cause.
			throw new RuntimeException(name, e);
		}

		// Reached for names that match no branch.
		return true;
	}
	

	/**
	 * Imports master data from the first argument, with sub data from the second if present, in
	 * one importer session. The session is committed after all keys and closed in every case.
	 */
	private static void saveDictionary(MBillContext context, Object[] methodParam, String taskNo) throws Throwable {
		LicenseGuard9.checkByNanoTime(context);
		BillDataImporter importer = new BillDataImporter(context.getEnv().getDSNWithNoPrefix());

		// 始终为第一个主数据的Key
		String metaKey = null;

		// With exactly one argument, sub data comes from parsing an empty string. A failure writes
		// the input and the stack trace under the server's logs directory before rethrowing.
		if (methodParam.length == 1) {
			try {
				importer.openSession(context.getEnv());
				HashMap masterDatas = BillDataImporter.parseMasterData((String) methodParam[0]);
				HashMap subDatas = BillDataImporter.parseSubData("");

				for (Iterator<String> iterator = masterDatas.keySet().iterator(); iterator.hasNext();) {
					String dataKey = "" + iterator.next();
					if (metaKey == null) {
						metaKey = dataKey;
					}
					// metaKey is set only once, so every entry is initialised and saved against
					// the first key's meta table.
					importer.initMetaTable(metaKey);

					importer.saveMasterDetail((ArrayList) masterDatas.get(dataKey), (HashMap) subDatas.get(dataKey));
				}
				importer.commit();
			} catch (Throwable e) {
				// The name is rfc_<taskNo>_<metaKey>.log. If the failure happens before any key is
				// read, metaKey is null and the name contains "null".
				String logPath = SPM.getServerPath() + File.separator + "logs" + File.separator
						+ "rfc_" + taskNo + "_" + metaKey + ".log";
				FileUtil.String2File((String) methodParam[0], new File(logPath));

				logPath = SPM.getServerPath() + File.separator + "logs" + File.separator + "rfc_"
						+ taskNo + "_" + metaKey + "_error.log";
				File file;
				// The logs directory is created if it is missing, before the PrintStream opens the
				// error file.
				if (!(file = new File(logPath)).getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				PrintStream ps = new PrintStream(file);
				e.printStackTrace(ps);
				ps.close();
				// Rethrown so eval still reports the failure. The finally block closes the session
				// either way.
				throw e;
			}
			finally {
				importer.closeSession();
			}
			// Stops here so the two-argument path below does not run as well.
			return;
		}

		// Taken for any argument count other than one, and writes no log files. An empty array
		// fails at methodParam[0] after the session opens, and finally still closes it.
		try {
			importer.openSession(context.getEnv());
			HashMap masterDatas = BillDataImporter
					.parseMasterData((String) methodParam[0]);
			HashMap subDatas = BillDataImporter
					.parseSubData((String) methodParam[1]);

			for (Iterator<String> iterator = masterDatas.keySet().iterator(); iterator.hasNext();) {
				String dataKey = "" + iterator.next();
				if (metaKey == null) {
					metaKey = dataKey;
				}
				importer.initMetaTable(metaKey);
				importer.saveMasterDetail((ArrayList) masterDatas.get(dataKey), (HashMap) subDatas.get(dataKey));
			}
			importer.commit();
		} finally {
			importer.closeSession();
		}
	}

	/**
	 * Runs the first argument as SQL and renders the rows with RowSet2XML. A null result set gives
	 * an empty string, and the row set is closed in every case.
	 */
	private static String queryDbToXml(MBillContext context, Object[] methodParam/* 参数 */) throws Throwable {
		LicenseGuard9.checkByHash(context);
		BKRowSet rt = null;
		try {
			String sql = VarUtil.toString(methodParam[0]);
			if ((rt = context.getDBM().getResultSet(sql)) == null)
					return "";
			return new RowSet2XML().BKRowSet2XML(rt);
		} finally {
			CloseUtil.close(rt);
		}
	}
	/**
	 * Works like queryDbToXml but formats with RfcDataUtil.rfcDataToXML. The SQL comes from
	 * toString, so a null argument throws NullPointerException.
	 */
	private static String queryRfcToXml(MBillContext context, Object[] methodParam/* 参数 */) throws Throwable {
		LicenseGuard9.checkByTime(context);
		BKRowSet rt = null;
		try {
			String sql =methodParam[0].toString() ;
			if ((rt = context.getDBM().getResultSet(sql)) == null)
				return "";
			String xml = RfcDataUtil.rfcDataToXML(rt);
			return xml;
		} finally {
			CloseUtil.close(rt);
		}
	}

	/**
	 * Finds header rows on table index 1 that match the filter, then deletes each one. Ordinary
	 * bills are loaded into a fresh document filtered by BillID and then deleted. Dictionary rows
	 * are deleted by ID through OperationDeleteByID.
	 */
	private static boolean deleteBills(MBillContext context, Object[] methodParam) {
		LicenseGuard9.checkByHash(context);
		try {
			String key = VariantConvertor.toString(methodParam[0]);
			String filter = VariantConvertor.toString(methodParam[1]);
			
			BillMetaLinkedTable bmlt = context.getMetaTable(key);
			BillDocument bDoc = new BillDocument(context.getEnv(), bmlt);
			bDoc.setTableFilter(1, filter);
			context.setBillDoc(bDoc);
			BKRowSet rs = MBillDoc.loadRfcHeadRst(context, bDoc, 1);
			rs.bkFirst();
			if (rs != null && rs.bkSize() > 0) {
				while (!rs.bkIsAfterLast()) {
					// A new document per row, registered in the context, so each load and delete
					// works only on that row's bill.
					bDoc = new BillDocument(context.getEnv(), bmlt);
					if (bmlt.TableType != EBillTableType.ebttDictionary) {
						int billID = rs.bkGetInt("BillID");
						bDoc.setTableFilter(0, "BillID=" + billID);
						context.setBillDoc(bDoc);
						MBillDoc.loadObject(context, context.getBillDoc());
						MBillDoc.deleteObject(context, context.getBillDoc());
					} else {
						int id = rs.bkGetInt("ID");
						// ID无效，直接跳过
						if (id <= 0) {
							rs.bkNext();
							continue;
						}
						RefParameter refMessage = new RefParameter();
						OperationDeleteByID.deleteRows(context, bmlt.Key, id, refMessage, "", "", "");
					}
					rs.bkNext();
				}
			}
			return true;
		} catch (Throwable e) {
			// Takes the message from one level down when there is a cause. The new exception
			// carries only that text and does not keep the original as its cause.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new RuntimeException("RFC方法调用异常：" + cause.getMessage());
		}
	}

	/**
	 * Loads bills matching the filter and returns them as MRfcBills XML, with the filter stored as
	 * its where clause.
	 */
	private static String loadBills(MBillContext context, Object[] methodParam) {
		LicenseGuard9.checkByTime(context);
		try {

			String key = VariantConvertor.toString(methodParam[0]);
			String filter = VariantConvertor.toString(methodParam[1]);
			// A third argument is an operator code and an optional fourth a role code. Together
			// they pick the first matching operator-role row, and that row's role becomes the
			// session's role.
			if(methodParam.length>2){
				String optKey = VariantConvertor.toString(methodParam[2]);
				// Single quotes are doubled inside the literal, so O'Neil becomes O''Neil. Only
				// operators with status 0 or 1 match.
				String sql = "select optid , roleid ,code from "+
								 " (select optid , roleid from gp_optRole left join gp_operator on gp_operator.id = gp_optRole.optid"+
								 " where gp_operator.code = '"+optKey.replace("'", "''")+"' and (0 <= status ) and (status <= 1)) a"+
								 " left join gp_roles "+
								 " on gp_roles.id = a.roleid";
				if(methodParam.length > 3){
					if(!StringUtil.isBlankOrNull(methodParam[3])){
						sql+=" where code ='"+String.valueOf(methodParam[3]).replace("'", "''")+"'";
					}
				}
				BKRowSet rs = context.getDBM().getResultSet(sql);
				// An empty result means no such active operator, or no operator holding the given
				// role code.
				if(rs.bkSize() == 0){
					throw new RuntimeException("该用户不存在");
				}
				rs.bkFirst();
				// The operator found must be the one already in the session, so only the role ID
				// actually changes.
				if(rs.bkGetInt("optid") != context.getEnv().getOperatorID()){
					throw new RuntimeException("无权切换到该用户");
				}
				context.getEnv().setOperatorID(rs.bkGetInt("optid"));
				context.getEnv().setRoleID(rs.bkGetInt("roleid"));
			}
			BillMetaLinkedTable bmlt = context.getMetaTable(key);
			
			// 对象化格式
			BillDocument bDoc = new BillDocument(context.getEnv(), bmlt);
			context.setBillDoc(bDoc);
			
			MRfcBills bills=new MRfcBills();//转换成的XML
			bills.setWhereClause(filter);
			MRfcBill bill=null;
			// Multi-table types load as a single document with a filter per table, producing
			// exactly one bill.
			if (bmlt.TableType == EBillTableType.ebttMultiBill || bmlt.TableType == EBillTableType.ebttView
					|| bmlt.TableType == EBillTableType.ebttReport || bmlt.TableType == EBillTableType.ebttDetail
					|| bmlt.TableType == EBillTableType.ebttDetailVirtual) {

				bDoc = new BillDocument(context.getEnv(), bmlt);
				int i = 0;
				// 各表的过滤条件以€分隔，空项跳过对应的表
				String filters[] = StringUtil.split(filter, "€", false);
				for (String f : filters) {
					if (!StringUtil.isTrimBlankOrNull(f)) {
						// i also advances on blank entries, so each filter keeps its position as
						// the table index.
						bDoc.setTableFilter(i++, f);
					} else {
						i++;
					}
				}
				context.setBillDoc(bDoc);

				MBillDoc.loadObject(context, context.getBillDoc());
				bill=RfcDataUtil.getRfcBillByDoc(context.getBillDoc());
				bill.setFilter(bDoc.getAllTableFilter());
				bills.addBill(bill);
			} else if(bmlt.TableType == EBillTableType.ebttDictionary){
				bDoc.setTableFilter(1, filter);
				BKRowSet rs = MBillDoc.loadRfcHeadRst(context, bDoc, 1);
				if (rs == null || rs.bkSize() == 0) {
					// No matching header rows returns XML with the where clause but no bills.
					return bills.toXml();
				}
				
				rs.bkFirst();
				while (!rs.bkIsAfterLast()) {
					int id = rs.bkGetInt("ID");
					// ID无效，直接跳过
					if (id <= 0) {
						rs.bkNext();
						continue;
					}
					RefParameter refMessage = new RefParameter();
					OperationOpenByID.loadBillRows(context, bmlt.Key, id, refMessage, true);
					bill=RfcDataUtil.getRfcBillByDoc(context.getBillDoc());
					bills.addBill(bill);
					rs.bkNext();
				}
			}else{
				// Other types get a fresh document per BillID from the header rows, filtered on
				// table 1, and one bill each.
				bDoc.setTableFilter(1, filter);
				BKRowSet rs = MBillDoc.loadRfcHeadRst(context, bDoc, 1);
				if (rs == null || rs.bkSize() == 0) {
					return bills.toXml();
				}
				
				rs.bkFirst();
				while (!rs.bkIsAfterLast()) {
					bDoc = new BillDocument(context.getEnv(), bmlt);
					int billID = rs.bkGetInt("BillID");
					bDoc.setTableFilter(1, "BillID=" + billID);
					context.setBillDoc(bDoc);
					MBillDoc.loadObject(context, context.getBillDoc());
					bill=RfcDataUtil.getRfcBillByDoc(context.getBillDoc());
					bills.addBill(bill);
					rs.bkNext();
				}
			}
			return bills.toXml();
		} catch (Throwable e) {
			throw new RuntimeException("RFC方法调用异常：" + e.getMessage());
		}
	}
	
	/**
	 * Parses the first argument as MRfcBills XML and updates or inserts each bill by its business
	 * key. Bills match BillID on No, and dictionaries match ID on Code. Bills of any other table
	 * type are skipped.
	 */
	private static void saveBills(MBillContext context, Object[] methodParam) throws Throwable {
		LicenseGuard9.checkByHash(context);
		String rfcString = methodParam[0].toString();
		MRfcBills bills=new MRfcBills();
		bills.loadFromXml(rfcString);
		BillMetaLinkedTable bmlt;
		BillDocument bDoc;
		int billID = -1;
		for (MRfcBill b : bills.getBills()) {
			// Reset per bill so an ID found for the previous bill is not reused.
			billID = -1;
			String key=b.getKey();
			bmlt = context.getMetaTable(key);
			if (bmlt.TableType == EBillTableType.ebttBill) {
				String tableName = bmlt.getTableName(1);
				// If the bill has no No value, String.valueOf gives the text "null", and that text
				// is looked up.
				String sql = "select BillID from "+tableName+" where No='"+String.valueOf(b.getPrimaryValue("No")).replace("'", "''")+"'";
				BKRowSet brs = context.getDBM().getResultSet(sql);
				brs.bkFirst();
				if(brs.bkSize()>0){
					billID = brs.bkGetInt("BillID");
				}
				bDoc = new BillDocument(context.getEnv(), bmlt);
				// An existing bill is loaded first so setDocByRfcBill writes over its stored data.
				// Otherwise the fresh document is filled from scratch.
				if (billID > 0) {
					bDoc.setFilter("BillID=" + billID);
					MBillDoc.loadObject(context, bDoc);
				}
				RfcDataUtil.setDocByRfcBill(bDoc,b);
				
				context.setBillDoc(bDoc);
				MBillDoc.saveObject(context,bDoc);
			} else if (bmlt.TableType == EBillTableType.ebttDictionary) {
				String tableName = bmlt.getTableName(1);
				String sql = "select ID from "+tableName+" where Code='"+String.valueOf(b.getPrimaryValue("Code")).replace("'", "''")+"'";
				BKRowSet brs = context.getDBM().getResultSet(sql);
				brs.bkFirst();
				if(brs.bkSize()>0){
					billID = brs.bkGetInt("ID");
				}
				RefParameter refMessage = new RefParameter();
				// refMessage carries the rows from loadBillRows, through setRowSetsForDic, into
				// saveByID. -3 is passed instead of an ID when no row matches the Code.
				if (billID > 0) {
					OperationOpenByID.loadBillRows(context, key, billID, refMessage, false);
				}else{
					OperationOpenByID.loadBillRows(context, key, -3, refMessage, false);
				}
				RfcDataUtil.setRowSetsForDic(refMessage, b.getDatas(),bmlt);
				OperationSaveByID.saveByID(context, key, refMessage);
			}
		}
	}



	/**
	 * Splits the constant on bars, so the published names are the lowercased ones.
	 */
	@Override
	public String[] getNames() {

		return StringUtil.splitHasNVL(MidRfcFormula.rfcMethodNames, "|", false);
	}
}
