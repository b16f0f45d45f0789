/*
 * Routes middle-tier calls to static service methods across the ERP's modules and returns their
 * result. Each call is named by a MidClassName/MidMethodName pair plus an argument array. The
 * context-level dispatch either hands the call to an IDispatchImpl created by class name or passes
 * it to the enum-based dispatch. In new-designer mode it pushes a debug trace around the call and
 * pops it afterwards. The enum-based dispatch runs license checks, then a session check unless the
 * method is exempt or the context disables it, then a product check, and then an if/else chain on
 * class and method; an unmatched pair ends in a RuntimeException. Errors flagged by CheckDogError
 * are recorded per session, later non-Logout calls pass through checkAndRethrow, and Logout
 * removes the session's entry.
 */
package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.BI.BIConfigConversion;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDispatch;
import com.vellelia.myerp.common.intf.IDispatchImpl;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.sql.PrepareLine;
import com.vellelia.myerp.common.sql.PrepareSet;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.StringTraceNode;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;
import com.vellelia.myerp.mid.BKMItemDBProcess.CForItemService;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationDeleteByID;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationInitialize;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationOpenByID;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationRecover;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationSaveByID;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationStartUse;
import com.vellelia.myerp.mid.BKMRight.BKMRight;
import com.vellelia.myerp.mid.BKMRight.MetaRightsInitDatabase;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.BKMSysBase.SysDSN;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginProduct;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BKMSysBase.utilProperties;
import com.vellelia.myerp.mid.BKPPMidExt.MdlObjectRule;
import com.vellelia.myerp.mid.BillMidBiz.MLogMng;
import com.vellelia.myerp.mid.BillMidBiz.MMessage;
import com.vellelia.myerp.mid.BillMidBiz.MRailwayoptimize;
import com.vellelia.myerp.mid.BillMidEx.MBillSetPeriodEx;
import com.vellelia.myerp.mid.BillMidLib.ItemUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillBalanceMigrate;
import com.vellelia.myerp.mid.BillMidLib.MBillCommon;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDate2Period;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillGetMapTree;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrate;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.BillMidLib.MBillSequence;
import com.vellelia.myerp.mid.BillMidLib.MDimensionData;
import com.vellelia.myerp.mid.bkjasperprint.JasperPrintHelper;
import com.vellelia.myerp.mid.businesslog.MBusinessLog;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.generalcmdimpl.GeneralServiceDispatch;
import com.vellelia.myerp.mid.layer.LayerCarver;
import com.vellelia.myerp.mid.license.CheckDogError;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.workflow.mid.service.WorkflowService;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;

import unnamed.Base34Codec13;
import unnamed.DogLicense;
import unnamed.LicenseChecker12;
import unnamed.LicenseChecker18;
import unnamed.LicenseChecker84;
import unnamed.LicenseGuard3;
import unnamed.LicenseGuard4;

/**
 * Mid类调度器
 * 本对象只能使用单例模式
 * 
 */
public class MidDispatch implements IDispatch {

	////////////////////////////////////////////////////////////////////////////////////
	//
	//  单 例 模 式 对 象 实 现 
	//
	////////////////////////////////////////////////////////////////////////////////////

	//	单例模式
	private static MidDispatch singleton = null;

	/**
	 * 防止new 
	 */
	private MidDispatch() throws RemoteException {
	}

	/**
	 * 获取单例模式对象
	 * @return MidDispatch
	 */
	public static final MidDispatch instance() {
		// The first null test skips the class lock once the instance exists. The second test,
		// inside the lock, stops two threads that both saw null from each creating an instance.
		if (singleton == null) {
			synchronized (MidDispatch.class) {
				if (singleton == null) {
					try {
						singleton = new MidDispatch();
					} catch (RemoteException e) {
						// The private constructor declares RemoteException, so the exception is
						// passed through BKException.dealEx and thrown from there. This way
						// instance() needs no throws clause.
						throw BKException.dealEx(e);
					}
				}
			}
		}
		// Every later call returns this same object, so the dispatcher holds no per-call state in
		// fields; all call state travels in the context and the argument array.
		return singleton;
	}

	////////////////////////////////////////////////////////////////////////////////////
	//
	//  I M P L E M E N T S 
	//
	////////////////////////////////////////////////////////////////////////////////////

	@Override
	public byte[] dispatch(byte[] procedureData) {
		// The byte-array form of the interface is not served by this class and returns null for
		// any input.
		return null;
	}

	/**
	 * 解析函数,根据 ClassName 和 MethodName的枚举值，分发到各个真正的服务函数中去
	 *
	 */
	@Override
	public Object dispatch(IContext context, MidClassName className, MidMethodName methodName, String implClassName, Object[] paraObject) throws Throwable {
		// 调试时候，添加追踪信息
		if (DataConstant.isNewDesigner) {
			// The stack of the current point is captured with a throwaway RuntimeException, so the
			// trace node records where the middle-tier call entered.
			DebugThread thread = DebugThreadManager.instance.getDebugThread();
			if (thread != null) {
				thread.pushTrace(new StringTraceNode(thread, "中间层调用", context, new RuntimeException().getStackTrace()));
			}
			// The context is cast to MBillContext, so any other IContext implementation fails here
			// with a ClassCastException before anything is dispatched.
			DebugThreadManager.instance.addContext((MBillContext) context);
		}
		// The finally block below undoes the trace push and the context registration even when the
		// target method throws.
		try {
			Object result = null;
			String sImplClassName = implClassName;
			// A non-blank implementation class name bypasses the enum chain. RttiUtil.instanceOnce
			// supplies the handler, and it receives the enums' content strings rather than the
			// enums themselves.
			if (!StringUtil.isBlankOrNull(sImplClassName)) {
				IDispatchImpl dispatchImpl = (IDispatchImpl) RttiUtil.instanceOnce(sImplClassName);
				if (dispatchImpl != null) {
					result = dispatchImpl.dispatch((MBillContext) context, className.content, methodName.content, paraObject);
				} else {
					// A null handler becomes a plain Throwable that carries the requested class
					// name, so the caller sees which implementation could not be obtained.
					throw new Throwable("类没有实现" + sImplClassName);
				}
			} else {
				// With no implementation class, the call goes to the enum-based overload below,
				// which performs all license, session and product checks.
				result = dispatch((MBillContext) context, className, methodName, paraObject);
			}
			return result;
		} finally {
			// Mirrors the entry block: pops the trace pushed for this call and removes the context
			// added for it.
			if (DataConstant.isNewDesigner) {
				DebugThread thread = DebugThreadManager.instance.getDebugThread();
				if (thread != null) {
					thread.popTrace("中间层调用完成");
				}
				DebugThreadManager.instance.removeContext((MBillContext) context);
			}
		}
	}

	/**
	 * 解析函数,根据 ClassName 和 MethodName的枚举值，分发到各个真正的服务函数中去
	 *
	 */
	@Override
	public Object dispatch(IContext context0, MidClassName className, MidMethodName methodName, Object[] paraObject) throws Throwable {

		// Callers of this overload must also pass an MBillContext; the cast fails otherwise.
		MBillContext context = (MBillContext) context0;
		// Logout does not go through checkAndRethrow. Instead it removes the session's recorded
		// error, so a session that has an error on record can still log out and leave no entry
		// behind.
		if (methodName == MidMethodName.Logout) {
			//Logout,与checkSession分开判断
			LicenseChecker18.checkOnRandom(context);
			int sessionId = context.getEnv().getSessionID();
			CheckDogError.instance.removeError(sessionId);
		} else {
			LicenseChecker18.checkOnMathRandom(context);
			// Every other method passes through checkAndRethrow with this context before any
			// routing. An error recorded for the session by the catch block below is handled here
			// on later calls.
			CheckDogError.instance.checkAndRethrow(context);
		}

		try {
			// This license check sits inside the try, so its failures reach the catch block and
			// can be recorded against the session.
			LicenseGuard3.checkLicense(context);

			// 处理免会话检查的特例
			if (methodName == MidMethodName.CheckSession) {
				// CheckSession is answered here and returns null without reaching the product
				// check or the routing chain. With at least one argument, the first is converted
				// to a boolean that selects the permanent-session mode of checkSessionTimeout.
				// With no arguments, the plain session check runs.
				if (paraObject.length > 0) {
					//是否永久
					boolean isPermanentSession = VarUtil.toBoolean(paraObject[0]);
					SysLoginV8.checkSessionTimeout(context, isPermanentSession);
				} else {
					SysLoginV8.checkSession(context);
				}
				return null;
			} else if ((methodName == MidMethodName.DownLoadFile)
				|| (methodName == MidMethodName.DownloadFileIDs)
				|| (methodName == MidMethodName.DeleteFile)
				|| (methodName == MidMethodName.CopyAbsFile)
				|| (methodName == MidMethodName.GetConfigPath)
				|| (methodName == MidMethodName.GetServerPath)
				|| (methodName == MidMethodName.IsExistConfigFile)
				|| (methodName == MidMethodName.IsExistFile)
				|| (methodName == MidMethodName.IsExists) 
				|| (methodName == MidMethodName.ReloadFileIDByKey)
				|| (methodName == MidMethodName.RenamePrintTemplate)
				|| (methodName == MidMethodName.GetMsgVerion)
				|| (methodName == MidMethodName.SaveBusinessLog)
				|| (methodName == MidMethodName.getServerPort) 
				|| (methodName == MidMethodName.getDynamicThirdClientJarNames)
				|| (methodName == MidMethodName.getAdditionalConfigPath)
				|| (methodName == MidMethodName.query)
				|| (methodName == MidMethodName.RetrieveDSNList)
				|| (methodName == MidMethodName.GetCorpInfoFromDSN)
				|| (methodName == MidMethodName.Logout)
				|| (methodName == MidMethodName.Login)
				|| (methodName == MidMethodName.GetTrialFlag) 
				|| (methodName == MidMethodName.DBDate) 
				|| (methodName == MidMethodName.ConfigDownLoad)) {
				//明确标记的，才不做会话检查
			} else if ((null == context.getAttribute("DISPATCH_CHECKSESSION")) 
					|| (null != context.getAttribute("DISPATCH_CHECKSESSION") && Boolean.FALSE != (Boolean)context.getAttribute("DISPATCH_CHECKSESSION"))) {
				// The methods listed above never get a session check. For all other methods, the
				// check runs when the DISPATCH_CHECKSESSION attribute is absent or holds anything
				// other than the Boolean.FALSE instance. The comparison is by reference, so only
				// that instance skips the check, and a non-Boolean value fails the cast.
				SysLoginV8.checkSession(context);
			}

			// The product check runs for every call that gets past CheckSession, exempt methods
			// included.
			SysLoginProduct.checkProducts(context);
			
			// 处理其他业务方法
			if (className == MidClassName.BKMRIGHT_ROLERIGHTS) {
				// Expected arguments are [0] role id as an Integer, [1] a row set of
				// META_TYPE/META_KEY pairs, and [2] a row set of ITEMID/RIGHTSVALUE/ITEMKEY rows.
				if (methodName == MidMethodName.ExecuteRightsUpdate) {
					int iRoleID = (Integer) paraObject[0];
					BKRowSet metaRightRowSet = (BKRowSet) paraObject[1];
					BKRowSet dbRightRowSet = (BKRowSet) paraObject[2];
					LicenseChecker12.checkOnRandom(context);
					Env env = context.getEnv();
					DebugUtil.debug("操作员" + env.getOperatorID() + "改变了角色" + iRoleID + "的数据权限。");
					DBManager dbm = context.getDBM();
					// All deletes and inserts are queued on this one DBCommands object and sent by
					// executeUpdate. Statements queued before a flush are sent together with that
					// flush.
					DBCommands commands = new DBCommands(dbm);
					commands.setEnsureCapacity(false);
					// The role's cached, data and meta rights are deleted before reinsertion, so
					// the two row sets replace the role's rights rather than merge into them.
					commands.add("delete from SCM_DBRIGHTSCACHE where ROLEID=" + iRoleID);
					commands.add("delete from SCM_DBRIGHTS where USERID=" + iRoleID);
					commands.add("delete from SCM_METARIGHTS where META_NR_ROLE=" + iRoleID);
					// 上级角色的权限缓存一并清除
					BKRowSet parentRoleRs = dbm.getResultSet("select ROLEID from GP_ROLEROLE where SUBROLEID=" + iRoleID);
					parentRoleRs.bkBeforeFirst();
					while (parentRoleRs.bkNext()) {
						commands.add("delete from SCM_DBRIGHTSCACHE where ROLEID=" + parentRoleRs.bkGetInt(1));
					}
					// The prepared set is registered with the commands first and filled
					// afterwards, so the rows added below go out with the next executeUpdate.
					PrepareSet metaRightSet = new PrepareSet();
					commands.addPrepareSet(metaRightSet);
					metaRightSet.setSql("insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) values(?,?,?)");
					metaRightRowSet.bkFirst();
					int iCount = 0;
					while (!metaRightRowSet.bkIsAfterLast()) {
						PrepareLine line = new PrepareLine();
						line.addItem(1, metaRightRowSet.bkGetString("META_TYPE"), false, 12);
						line.addItem(2, metaRightRowSet.bkGetString("META_KEY"), false, 12);
						line.addItem(3, Integer.valueOf(iRoleID), false, 4);
						metaRightSet.addRow(line);
						metaRightRowSet.bkNext();
						// 数据库类型为0时分批提交
						if (iCount > 10000 && context.getDBType().intValue() == 0) {
							commands.executeUpdate();
							iCount = 0;
							metaRightSet.getRow().clear();
							commands.addPrepareSet(metaRightSet);
						}
						iCount++;
					}
					// On type 0, the remaining meta-right rows are sent before the data-rights set
					// is queued. On other types nothing has been executed yet, and everything goes
					// out in the final executeUpdate.
					if (context.getDBType().intValue() == 0) {
						commands.executeUpdate();
					}
					PrepareSet dbRightSet = new PrepareSet();
					commands.addPrepareSet(dbRightSet);
					dbRightSet.setSql("insert into SCM_DBRIGHTS(ITEMID,USERID,RIGHTSVALUE,ITEMKEY) values(?,?,?,?)");
					dbRightRowSet.bkFirst();
					while (!dbRightRowSet.bkIsAfterLast()) {
						PrepareLine line = new PrepareLine();
						line.addItem(1, Integer.valueOf(dbRightRowSet.bkGetInt("ITEMID")), false, 4);
						line.addItem(2, Integer.valueOf(iRoleID), false, 4);
						line.addItem(3, Integer.valueOf(dbRightRowSet.bkGetInt("RIGHTSVALUE")), false, 4);
						line.addItem(4, dbRightRowSet.bkGetString("ITEMKEY"), false, 12);
						dbRightSet.addRow(line);
						dbRightRowSet.bkNext();
					}
					// Sends the data-rights inserts, and on non-zero database types also the
					// deletes and meta-right inserts queued earlier.
					commands.executeUpdate();
					// Role products are saved only when YigoLicenseUtil reports role calculation
					// as enabled. The method then returns true.
					if (YigoLicenseUtil.isRoleCalcEnabled()) {
						BKMRight.saveRoleProducts(context, iRoleID);
					}
					return true;
				} else if (methodName == MidMethodName.ExecuteRightsUpdateEx) {
					// The Ex variant hands the same three arguments to BKMRight.saveRoleRights and
					// returns its result instead of building the statements here.
					return BKMRight.saveRoleRights(context, (Integer) paraObject[0], (BKRowSet) paraObject[1], (BKRowSet) paraObject[2]);
				}
			} else if (className == MidClassName.BKMRIGHT_DBRIGHT && methodName == MidMethodName.EXECUTESQL) {
				// Arguments [0] and [1] are two string arrays that
				// BKMRight.executeSqlAndRefreshRights receives unchanged.
				return BKMRight.executeSqlAndRefreshRights(context, (String[]) paraObject[0], (String[]) paraObject[1]);
			} else if (className == MidClassName.BKMRIGHT_METARIGHT && methodName == MidMethodName.EXECUTESQL) {
				return BKMRight.executeSqlBatch(context, (String[]) paraObject[0]);
			} else if (className == MidClassName.BKMSYSBASE_SYSDBQUERY) {
				// DBQuery expects SQL text, a Boolean and an Integer, in that order.
				if (methodName == MidMethodName.DBQuery) {
					return SysDBQuery.DBQuery(context, (String) paraObject[0], (Boolean) paraObject[1], (Integer) paraObject[2]);
				} else if (methodName == MidMethodName.DBBatchQuery) {
					return SysDBQuery.queryBatch(context, (String[]) paraObject[0]);
				} else if (methodName == MidMethodName.DBQueryTry) {
					
					// DBQueryTry first gets the result set for the named table from
					// MetaRightsInitDatabase. After that, if SCM_METARIGHTS has no rows, it seeds
					// that table from a MetaRight.xml file.
					String mustHaveTableName = (String) paraObject[0];
					
					LicenseGuard4.checkOnSeededRandom(context);
					String serverConfigPath = SPM.getServerConfigPath();
					
					LicenseChecker12.checkOnTimer(context);
					BKRowSet rs = MetaRightsInitDatabase.instance.getResultSetFirst(context, mustHaveTableName);
					BKRowSet rs1 = context.getDBM().getResultSet("select count(*) from SCM_METARIGHTS");
					// The count query returns one row, and only a count of zero triggers seeding.
					if (rs1.bkFirst()) {
						int nCount = rs1.bkGetInt(1);
						rs1.close();
						if (nCount == 0) {
							// The DSN-specific file is tried first, for example
							// config/DSN/<dsn>/Right/MetaRight.xml. If it does not exist,
							// config/Module/SCM/Right/MetaRight.xml is used.
							String sFile = serverConfigPath + File.separator + "DSN" + File.separator + context.getEnv().getDSNWithNoPrefix() + File.separator + "Right" + File.separator + "MetaRight.xml";
							File f = new File(sFile);
							if (!f.exists()) {
								sFile = serverConfigPath + File.separator + "Module" + File.separator + "SCM" + File.separator + "Right" + File.separator + "MetaRight.xml";
								f = new File(sFile);
							}
							// Seeding happens only for an existing, non-empty file. The generated
							// statements are preceded by a delete, so the batch replaces the whole
							// table.
							if (f.exists()) {
								byte[] bytes = FileUtil.readFile(f);
								if (bytes != null && bytes.length > 0) {
									LicenseGuard4.checkOnTimeMillis(context);
									MetaRight mr = MetaRight.toMetaRight("MetaRight", "MetaRight", 0, bytes);
									ArrayList<String> sqlList = mr.toSQL();
									if (sqlList.size() > 0) {
										sqlList.add(0, "delete from scm_metarights");
										BKMRight.executeSqlBatch(context, sqlList.toArray(new String[0]));
									}
									// After a non-empty file is read, it is copied to the same
									// path with "_bak" appended and then deleted. This runs even
									// when no SQL was generated, so the same file is never read
									// twice.
									FileUtil.CopyFile(f, new File(sFile + "_bak"));
									f.delete();
								}
							}
						}
					}

					// The result set returned is the one obtained before seeding, not a fresh read
					// of the seeded rights.
					return rs;
				} else if (methodName == MidMethodName.DBDate) {
					// DBDate returns the current time from DateUtil without querying the database,
					// and it is on the session-exempt list.
					return DateUtil.getCurrTime();
				} else if (methodName == MidMethodName.DBQueryNoException) {
					return SysDBQuery.queryNoBuildDB(context, (String) paraObject[0]);
				} else if (methodName == MidMethodName.GetMysqlDSNSchema) {
					LicenseGuard4.checkOnNanoTime(context);
					// 数据库类型3为mysql
					if (context.getDBType().intValue() == 3) {
						return context.getDBM().getConnection().getCatalog();
					} else {
						throw new BKError("只有mysql数据库才能调用getMysqlDBSchema()方法,当前数据库类型为" + context.getEnumDBType());
					}
				}
			} else if (className == MidClassName.BKMSYSBASE_SYSDSN) {
				if (methodName == MidMethodName.RetrieveDSNList) {
					return SysDSN.RetrieveDSNList(context);
				} else if (methodName == MidMethodName.GetCorpInfoFromDSN) {
					return SysDSN.GetCorpInfoFromDSN(context);
				}
			} else if (className == MidClassName.BKMSYSBASE_SYSLOGINV8) {
				// Login takes thirteen positional arguments, with RefParameter outputs at [2] and
				// [3]. A fixed false is appended as the last argument.
				if (methodName == MidMethodName.Login) {
					return SysLoginV8.Login(context, (String)paraObject[0], (String)paraObject[1]
						, (RefParameter)paraObject[2], (RefParameter)paraObject[3]
						, (String)paraObject[4], (Integer)paraObject[5], (String)paraObject[6]
						, (Integer)paraObject[7], (Integer)paraObject[8], (String)paraObject[9]
						, (Integer)paraObject[10], (Boolean)paraObject[11], (Boolean)paraObject[12], false);
				} else if (methodName == MidMethodName.query) {
					return SysLoginV8.queryBySql(context, (String)paraObject[0]);
				} else if (methodName == MidMethodName.Logout) {
					// Logout expects an Integer array of session ids in [0] and returns null.
					Integer[] sessionIDs = (Integer[])paraObject[0];
					SysLoginV8.logout(context, sessionIDs);
					
					return null;
				} else if ((methodName == MidMethodName.GetTrialFlag)) {
					return SysLoginV8.checkRegisterStatus(context);
				}
			} else if (className == MidClassName.BKMSYSBASE_SYSFILEBANK) {
				if (methodName == MidMethodName.UsingFolder)
					return SysFileBank.UsingFolder(context, (String) paraObject[0], (Boolean) paraObject[1], (RefParameter) paraObject[2], (RefParameter) paraObject[3], (RefParameter) paraObject[4]);
				else if (methodName == MidMethodName.ConfigDownLoad) {
					// The third argument of ConfigDownLoad is optional. When it is missing, 0 is
					// passed; otherwise it is converted with VarUtil.toInt.
					if(paraObject.length < 3){
						return SysFileBank.configDownload(context, (String)paraObject[0], (String)paraObject[1], 0);
					}else{
						return SysFileBank.configDownload(context, (String)paraObject[0], (String)paraObject[1], VarUtil.toInt(paraObject[2]));
					}
				}
				
				else if (methodName == MidMethodName.FileDownload)
					return SysFileBank.FileDownload(context, (String) paraObject[0], (String) paraObject[1], (Integer) paraObject[2], (Integer) paraObject[3], (RefParameter) paraObject[4]);
				
				else if (methodName == MidMethodName.FileDownloadPart) 
					return SysFileBank.FileDownloadPart(context, (String) paraObject[0], (String) paraObject[1], (Integer) paraObject[2], (Integer) paraObject[3]);
				
				else if (methodName == MidMethodName.ConfigDownLoad) {
					if(paraObject.length < 3){
						return SysFileBank.configDownload(context, (String)paraObject[0], (String)paraObject[1], 0);
					}else{
						return SysFileBank.configDownload(context, (String)paraObject[0], (String)paraObject[1], VarUtil.toInt(paraObject[2]));
					}
				}
				
				else if (methodName == MidMethodName.FileUpload) {
					SysFileBank.FileUpload(context, (String) paraObject[0], (String) paraObject[1], (byte[]) paraObject[2], (String) paraObject[3], (Integer) paraObject[4], (Integer) paraObject[5], (Long) paraObject[6], (Boolean) paraObject[7]);
					return null;
				} else if (methodName == MidMethodName.GetJasperReport)
					return SysFileBank.GetJasperReport(context, (byte[]) paraObject[0]);
				else if (methodName == MidMethodName.GetJasperReportByName)
					return SysFileBank.GetJasperReportByName(context, (String) paraObject[0]);
				else if (methodName == MidMethodName.GetJasperPrintByName) {
					// The type of the third argument chooses the printer. A BKRowSet goes to
					// JasperPrintHelper, and anything else is cast to String and goes to
					// SysFileBank.
					if (paraObject[2] instanceof BKRowSet) {
						return JasperPrintHelper.GetJasperPrintByName(context, (String) paraObject[0], (String) paraObject[1], (BKRowSet) paraObject[2], (String) paraObject[3]);
					} else {
						return SysFileBank.GetJasperPrintByName(context, (String) paraObject[0], (String) paraObject[1], (String) paraObject[2], (String) paraObject[3]);
					}
				}

				else if (methodName == MidMethodName.DeletePrintTemplate)
					return SysFileBank.deletePrintTemplate(context, (String) paraObject[0], (String) paraObject[1]);
				else if (methodName == MidMethodName.RenamePrintTemplate) {
					SysFileBank.renamePrintTemplate(context, (String) paraObject[0], (String) paraObject[1], (String) paraObject[2]);
					return null;
				} else if (methodName == MidMethodName.SetDefaultPrintTemplate) {
					SysFileBank.setDefaultPrintTemplate(context, (String) paraObject[0], (String) paraObject[1]);
					return null;
				} else if (methodName == MidMethodName.GetConfigPath)
					return SysFileBank.GetConfigPath(context);
				else if(methodName == MidMethodName.getServerPort) {
					return SysFileBank.getServerPort();
				}
				else if (methodName == MidMethodName.GetServerPath)
					return SysFileBank.GetServerPath(context);
				else if (methodName == MidMethodName.IsExistFile)
					return SysFileBank.IsExistFile(context, (String) paraObject[0]);
				else if (methodName == MidMethodName.IsExists)
					return SysFileBank.IsExists(context, (String) paraObject[0]);
				else if (methodName == MidMethodName.IsExistConfigFile)
					return SysFileBank.IsExistConfigFile(context, (String) paraObject[0], (String) paraObject[1]);
				else if (methodName == MidMethodName.DeleteAbsFile)
					return SysFileBank.DeleteAbsFile(context, (String) paraObject[0]);
				else if (methodName == MidMethodName.DeleteConfigFile)
					return SysFileBank.DeleteConfigFile(context, (String) paraObject[0], (String) paraObject[1]);
				else if (methodName == MidMethodName.DownLoadAbsFile)
					return SysFileBank.DownLoadAbsFile(context, (String) paraObject[0]);
				else if (methodName == MidMethodName.GetFileList)
					return SysFileBank.GetFileList(context, (String) paraObject[0]);
				else if (methodName == MidMethodName.CopyAbsFile)
					return SysFileBank.CopyAbsFile(context, (String) paraObject[0], (String) paraObject[1]);
				else if (methodName == MidMethodName.RunTime)
					return SysFileBank.runtime(context, (String) paraObject[0]);
				else if (methodName == MidMethodName.SendSMS)
					return SysFileBank.sendSMS(context, (String) paraObject[0], (String) paraObject[1]);
				else if (methodName == MidMethodName.GetServerAccessoryType)
					return SysFileBank.GetServerAccessoryType(context);
				else if (methodName == MidMethodName.UploadAttachMent)
					return SysFileBank.UploadAttachMent(context, (byte[]) paraObject[0], (String) paraObject[1]);
				else if (methodName == MidMethodName.DownloadFileIDs) {
					// With four or more arguments and a true fourth, the no-argument
					// DownloadFileIDs is used. Otherwise the first three strings are passed.
					if (paraObject.length > 3 && VarUtil.toBoolean(paraObject[3])) {
						return SysFileBank.DownloadFileIDs();
					} else {
						return SysFileBank.DownloadFileIDs(context, (String) paraObject[0], (String) paraObject[1], (String) paraObject[2]);
					}
				} else if (methodName == MidMethodName.ReloadFileIDByKey) {
				    SysFileBank.ReloadFileIDByKey(context,(String) paraObject[0]);
				    return null;
				} else if (methodName == MidMethodName.GetCrystalCmdReportByName) {
					return SysFileBank.GetCrystalCmdReportByName(context, (String) paraObject[0], (String[]) paraObject[1], (Boolean) paraObject[2], (String) paraObject[3]);
				} else if (methodName == MidMethodName.GetCyrstalTableReportByName) {
					return SysFileBank.GetCrystalTableReportByName(context, (String) paraObject[0], (String) paraObject[1]);
				} else if (methodName == MidMethodName.RetrievePrintTempList) {
					return SysFileBank.RetrievePrintTempList(context, (String) paraObject[0], (String) paraObject[1]);
				} else if (methodName == MidMethodName.AppendPrintTempList) {
					return SysFileBank.AppendPrintTempList(context, (String) paraObject[0], (String) paraObject[1], (String) paraObject[2], (String) paraObject[3]);
				} else if(methodName == MidMethodName.getAdditionalConfigPath) {
					// The additional config path comes from SharedBundle and does not use the
					// context.
					return SharedBundle.getAdditionalConfig();
				}
			} else if (className == MidClassName.BKMSYSBASE_UTILPROPERTIES) {
				if (methodName == MidMethodName.Property)
					return utilProperties.Property(context, (String) paraObject[0], (String) paraObject[1]);
			} else if (className == MidClassName.BKMSYSBASE_SYSAUTONUMBER) {
				if (methodName == MidMethodName.requestID) {
					return SysAutoNumber.requestID(context, (String) paraObject[0], (Integer) paraObject[1]);
				}

			} else if (className == MidClassName.BKMItemDBProcess_OperationOpenByID) {
				// Method A is the only entry for each of the OperationX classes below. Each
				// returns null, with results passed back through RefParameter arguments where
				// present.
				if (methodName == MidMethodName.A) {
					OperationOpenByID.openDocument(context, (String) paraObject[0], (Integer) paraObject[1], (RefParameter) paraObject[2]);
					return null;
				}
			} else if (className == MidClassName.BKMItemDBProcess_CForItemService) {
				if (methodName == MidMethodName.LoadItemData) {
					return CForItemService.LoadItemData(context, (String) paraObject[0], (String) paraObject[1], (Integer) paraObject[2], (Integer) paraObject[3]);
				} else if (methodName == MidMethodName.LoadSuperItemData) {
					CForItemService.LoadSuperItemData(context, (String) paraObject[0], (Integer) paraObject[1], (String[]) paraObject[2], (RefParameter) paraObject[3], (RefParameter) paraObject[4], (RefParameter) paraObject[5], (String) paraObject[6]);
					return null;
				} else if (methodName == MidMethodName.GetItemDataCount) {
					return CForItemService.GetItemDataCount(context, (String) paraObject[0], (String) paraObject[1]);
				} else if (methodName == MidMethodName.GetItemValidPropKeys) {
					return CForItemService.getItemValidProps(context);
				}
			} else if (className == MidClassName.BKMItemDBProcess_OperationInitialize) {
				if (methodName == MidMethodName.A) {
					OperationInitialize.initDictionary(context, (String) paraObject[0]);
					return null;
				}

			} else if (className == MidClassName.BKMItemDBProcess_OperationSaveByID) {
				if (methodName == MidMethodName.A) {
					// The argument count picks the save variant. With 3 arguments, the
					// RefParameter is [1] and both key strings stay empty. With 5, the entry keys
					// are [2], the RefParameter is [3] and the body keys are [4]. With 6 or more,
					// doSaveByID takes a Boolean at [5]. Fewer than 3 arguments call saveByID with
					// [0] and [1].
					int iLen = paraObject.length;
					if (iLen <= 5 && iLen >= 3) {
						String sEntryKes = "";
						String sBodyKeys = "";
						if (iLen >= 4)
							sEntryKes = (String) paraObject[2];
						if (iLen == 5)
							sBodyKeys = (String) paraObject[4];

						OperationSaveByID.saveByIDWithoutLog(context, (String) paraObject[0], (String) paraObject[1], sEntryKes, (RefParameter) paraObject[iLen - 2], sBodyKeys);
					} else if (iLen >= 6) {
						OperationSaveByID.doSaveByID(context, (String) paraObject[0], (String) paraObject[1], (String) paraObject[2], (RefParameter) paraObject[3], (String) paraObject[4], (Boolean) paraObject[5]);
					} else {
						OperationSaveByID.saveByID(context, (String) paraObject[0], (RefParameter) paraObject[1]);
					}

					return null;
				}
			} else if (className == MidClassName.BKMItemDBProcess_OperationDeleteByID) {
				if (methodName == MidMethodName.A) {
					OperationDeleteByID.deleteRows(context, (String) paraObject[0], (Integer) paraObject[1], (RefParameter) paraObject[2], (String) paraObject[3], (String) paraObject[4], (String) paraObject[5]);
					return null;
				}
			} else if (className == MidClassName.BKMItemDBProcess_OperationStartUse) {
				if (methodName == MidMethodName.A) {
					OperationStartUse.startUseBillByID(context, (String) paraObject[0], (Integer) paraObject[1]);
					return null;
				}

			} else if (className == MidClassName.BKMItemDBProcess_OperationRecover) {
				if (methodName == MidMethodName.A) {
					OperationRecover.recoverBillByID(context, (String) paraObject[0], (Integer) paraObject[1], (RefParameter) paraObject[2]);
					return null;
				}
			} else if (className == MidClassName.BKMItemDBProcess_CDBRights) {
				if (methodName == MidMethodName.maintainDictionary) {
					CDBRights.maintainDictionaryForKey(context, (String) paraObject[0]);
					return null;

				} else if (methodName == MidMethodName.IsAdmin) {
					// checkAdmin receives the context's Env alongside it, plus a Boolean and an
					// Integer from the arguments.
					return CDBRights.checkAdmin(context, context.getEnv(), (Boolean) paraObject[0], (Integer) paraObject[1]);
				}
			} else if (className == MidClassName.BillMidLib_MBillContext) {
				if (methodName == MidMethodName.MidOperation || methodName == MidMethodName.MidOperationEx) {
					// MidOperationEx shares this branch with MidOperation. The third argument's
					// type chooses between the byte-array and String overloads.
					if (paraObject[2] instanceof byte[]) {
						return MBillOperation.MidOperation(context, (String) paraObject[0], (Integer) paraObject[1], (byte[]) paraObject[2]);
					} else {
						return MBillOperation.MidOperation(context, (String) paraObject[0], (Integer) paraObject[1], (String) paraObject[2]);
					}
				} else if (methodName == MidMethodName.GetAutoID) {
					// GetAutoID reaches the same SysAutoNumber.requestID as the requestID method
					// of the auto-number class.
					return SysAutoNumber.requestID(context, (String) paraObject[0], (Integer) paraObject[1]);
				} else if (methodName == MidMethodName.MidEvalExp) {
					return MBillOperation.MidEvalExp(context, (IRefBillDocument) paraObject[0], (String) paraObject[1]);

				} else if (methodName == MidMethodName.MidSubOperation) {
					MBillOperation.MidSubOperation(context, (RefParameter) paraObject[0], (String) paraObject[1]);
					return null;
				} else if (methodName == MidMethodName.MidSubOperationRefDoc) {
					MBillOperation.MidSubOperation(context, (IRefBillDocument) paraObject[0], (String) paraObject[1]);
					return null;
				} else if (methodName == MidMethodName.DBQuery) {
					// DBQuery accepts either SQL text or serialized prepare data. In the
					// serialized form, element [1] of the deserialized array is the SQL text, and
					// the whole array is passed to runPreparedQuery. In both forms a true [2]
					// rewrites the SQL through ItemUtil.convertDBRightsSQL first.
					if (paraObject[0] instanceof String) {
						String sSql = (String) paraObject[0];
						if (VarUtil.toBoolean(paraObject[2])) {
							sSql = ItemUtil.convertDBRightsSQL(context, sSql);
						}
						return SysDBQuery.DBQuery(context, sSql, (Boolean) paraObject[1], null);
					} else {
						Object[] prepareData = (Object[]) VarUtil.toObject((byte[]) paraObject[0]);
						String sSql = (String) prepareData[1];

						if (VarUtil.toBoolean(paraObject[2])) {
							sSql = ItemUtil.convertDBRightsSQL(context, sSql);
						}

						Boolean fillRowSet0 = ((Boolean) paraObject[1]).booleanValue();
						return SysDBQuery.runPreparedQuery(context, sSql, prepareData);
					}
				} else if (methodName == MidMethodName.DBQueryPre) {
					// DBQueryPre deserializes with ByteUtil rather than VarUtil, but otherwise
					// follows the prepared path of DBQuery above.
					Object[] prepareData = (Object[]) ByteUtil.toObject((byte[]) paraObject[0]);
					String sSql = (String) prepareData[1];

					if (VarUtil.toBoolean(paraObject[2])) {
						sSql = ItemUtil.convertDBRightsSQL(context, sSql);
					}

					Boolean fillRowSet0 = ((Boolean) paraObject[1]).booleanValue();
					return SysDBQuery.runPreparedQuery(context, sSql, prepareData);
				} else if (methodName == MidMethodName.DBBatchUpdate) {
					SysDBQuery.executeBatchScripts(context, (String[]) paraObject[0], (String[]) paraObject[1], (BKRowSet[]) paraObject[2], (String[]) paraObject[3]);
					return null;
				} else if (methodName == MidMethodName.DBQueryFieldValue) {

					String sFieldKey = (String) paraObject[0];
					String sSql = (String) paraObject[1];

					// The value of the named field in the first row is returned, or an empty
					// string when the query yields no rows.
					BKRowSet rs = SysDBQuery.DBQuery(context, sSql, false, null);
					if (rs.bkSize() > 0) {
						rs.bkNext();
						return rs.bkGetObject(sFieldKey);
					} else {
						return "";
					}
				} else if (methodName == MidMethodName.getServerName) {
					return context.getServiceName();
				} else if (methodName == MidMethodName.getServerPort) {
					return context.getServerPort();
				} else if (methodName == MidMethodName.CallMidMethod) {
					
					// The first four arguments are the document, the method name and two flags;
					// the rest are copied in order into remain. For example, six arguments give a
					// two-element remain holding [4] and [5]. Fewer than four arguments make the
					// array size negative and throw.
					Object[] remain = new Object[paraObject.length-4];
					for(int i =4;i<paraObject.length;i++){
						remain[i-4] = paraObject[i];
					}
					return MidInvokeDynamicMethod.callMethod(context, (IRefBillDocument)paraObject[0], (String)paraObject[1], (Boolean)paraObject[2], (Boolean)paraObject[3], remain);
					
				}else if(methodName == MidMethodName.getDynamicThirdClientJarNames){
					return MidInvokeDynamicMethod.getDynamicThirdClientJarNames();
				}else if(methodName == MidMethodName.getPrepareResultSet){
					// Both prepared-statement entries always pass the SQL through
					// convertDBRightsSQL; there is no flag to turn this off.
					return context.getPrepareResultSet(ItemUtil.convertDBRightsSQL(context, (String)paraObject[0]), (Object[])paraObject[1]);
				}else if(methodName == MidMethodName.executePrepareUpdate){
					context.executePrepareUpdate(ItemUtil.convertDBRightsSQL(context, (String)paraObject[0]), (Object[])paraObject[1]);
					return null;
				}
			} else if (className == MidClassName.BillMidEx_MBillSetPeriodEx) {
				if (methodName == MidMethodName.getAllPeriodKjqByCorpID) {
					return MBillSetPeriodEx.getAllPeriodKjqByCorpID(context);
				} else if (methodName == MidMethodName.getMaxPeriodDateByCorpID) {
					return MBillSetPeriodEx.getMaxPeriodDateByCorpID(context);
				} else if (methodName == MidMethodName.getCurrentDate) {
					return MBillSetPeriodEx.getCurrentDate(context);
				} else if (methodName == MidMethodName.GetJustStartPeriod) {
					// Each period query converts [0] to a BKDate with VarUtil before handing it to
					// MBillSetPeriodEx.
					BKDate dt = VarUtil.toBKDate(paraObject[0]);
					return MBillSetPeriodEx.GetJustStartPeriod(context, dt);
				} else if (methodName == MidMethodName.GetStartPeriod) {
					BKDate dt = VarUtil.toBKDate(paraObject[0]);
					return MBillSetPeriodEx.GetStartPeriod(context, dt);
				} else if (methodName == MidMethodName.GetEnableExPeriod) {
					BKDate dt = VarUtil.toBKDate(paraObject[0]);
					return MBillSetPeriodEx.GetEnableExPeriod(context, dt);
				} else if (methodName == MidMethodName.GetEnablePeriod) {
					BKDate dt = VarUtil.toBKDate(paraObject[0]);
					return MBillSetPeriodEx.GetEnablePeriod(context, dt);
				} else if (methodName == MidMethodName.GetCurPeriod) {
					BKDate dt = VarUtil.toBKDate(paraObject[0]);
					return MBillSetPeriodEx.GetCurPeriod(context, dt);
				}
			} else if (className == MidClassName.BillMidLib_MBillGetMapTree) {
				if (methodName == MidMethodName.GetMapTreeByBillType) {
					return MBillGetMapTree.GetMapTreeByBillType(context, (String) paraObject[0]);
				} else if (methodName == MidMethodName.AddNewMapTree) {
					MBillGetMapTree.AddNewMapTree(context, (String) paraObject[0], (String) paraObject[1], (RefParameter) paraObject[2], (String) paraObject[3]);
					return null;
				}
			} else if (className == MidClassName.BillMidLib_MBillOperator) {
				if (methodName == MidMethodName.GetBillNoRow) {
					// The id is matched against both billdtlid and billid, so the rows of a whole
					// bill and of a single detail line both come back.
					Integer id = (Integer) paraObject[0];
					LicenseChecker84.checkLicenseSampled(context);
					DBManager dbm = context.getDBM();
					BKRowSet rs = dbm.getResultSet("select No, ROWNO, BillType from SCM_StockMigrateBillNoRow where billdtlid=" + id + " or billid=" + id);
					return rs;
				} else if (methodName == MidMethodName.UpdateAttachMent) {
					String sSql = (String) paraObject[0];
					
					// The SQL in [0] is executed as given, and true is returned once executeUpdate
					// completes.
					LicenseChecker84.checkLicense(context);
					DBManager dbm = context.getDBM();
					dbm.executeUpdate(sSql);
					return true;
				} else if (methodName == MidMethodName.Invoke) {
					String sClzName = (String)paraObject[0];
					String sMtdName = (String)paraObject[1];
					String sInstanceType = (String)paraObject[2];
					// The named method is resolved with the signature (MBillContext, String) and
					// called with the context and the instance-type string from [2].
					return RttiUtil.invoke(sClzName, sMtdName, new Class[]{MBillContext.class, String.class}, new Object[]{context, sInstanceType});
				}
			} else if (className == MidClassName.BillMidLib_MBillDate2Period) {
				if (methodName == MidMethodName.getNextPeriod) {
					return MBillDate2Period.getNextPeriod(context, (RefParameter) paraObject[0], (String) paraObject[1]);
				} else if (methodName == MidMethodName.getPreviousPeriod) {
					return MBillDate2Period.getPreviousPeriod(context, (RefParameter) paraObject[0], (String) paraObject[1]);
				}

			} else if (className == MidClassName.BillMidLib_MBillSequence) {
				if (methodName == MidMethodName.getSequence) {
					return MBillSequence.getSequence(context, (String) paraObject[0], (Integer) paraObject[1], (Integer) paraObject[2]);
				}
			} else if (className == MidClassName.BKPPMidExt_CMidFormula) {
				if (methodName == MidMethodName.GetNo) {
					return MdlObjectRule.getNo(context.getDBM(), (Integer) paraObject[0]);
				}
			} else if (className == MidClassName.BillMidLib_License) {
				if (methodName == MidMethodName.GetMachineCode) {
					// The machine code is whatever LicenseChecker18.getServerHost returns; no
					// context is used.
					return LicenseChecker18.getServerHost();
				}

			} else if (className == MidClassName.BillMidBiz_MMessage) {
				if (methodName == MidMethodName.SendMessage) {
					// SendMessage takes recipient ids in [0] and the send date in [1], which is
					// converted to a BKDate, followed by an Integer and two strings.
					BKDate sendDate = VarUtil.toBKDate(paraObject[1]);
					return MMessage.SendMessage(context, (Integer[]) paraObject[0], sendDate, (Integer) paraObject[2], (String) paraObject[3], (String) paraObject[4]);
				} else if (methodName == MidMethodName.GetMsgVerion) {
					return MMessage.getMsgVersion();
				} else if (methodName == MidMethodName.DeleteMessage) {
					return MMessage.DeleteMessage(context, (Integer) paraObject[0], (Boolean) paraObject[1], paraObject[2]);
				} else if (methodName == MidMethodName.GetMessageID) {
					return MMessage.GetMessageID(context, (Integer) paraObject[0], (String) paraObject[1]);
				} else if (methodName == MidMethodName.GetMessageList) {
					return MMessage.GetMessageList(context, (Integer) paraObject[0]);
				} else if (methodName == MidMethodName.GetNewMessageNumber) {
					return MMessage.GetNewMessageNumber(context);
				} else if (methodName == MidMethodName.GetNewMessageList) {
					return MMessage.GetNewMessageList(context);
				} else if (methodName == MidMethodName.GetSendMessageRela) {
					return MMessage.GetSendMessageRela(context, (Long) paraObject[0], (RefParameter) paraObject[1], (RefParameter) paraObject[2], (BKDate[]) paraObject[3]);
				} else if (methodName == MidMethodName.OpenMessage) {
					MMessage.OpenMessage(context, (Integer) paraObject[0]);
					return null;
				} else if (methodName == MidMethodName.SendMessageAppend) {
					return MMessage.SendMessageAppend(context, (Integer) paraObject[0], (RefParameter) paraObject[1]);
				} else if (methodName == MidMethodName.GetMessageByID) {
					return MMessage.GetMessageByID(context, (Integer) paraObject[0]);
				} else if (methodName == MidMethodName.SelectCheckID) {
					return MMessage.SelectCheckID(context, (String) paraObject[0]);
				}
			} else if (className == MidClassName.BillMidLib_MBillMigrate) {
				if (methodName == MidMethodName.ReMigrate) {
					// A new MBillMigrate is created for each call, so no migration state carries
					// over between calls.
					MBillMigrate mi = new MBillMigrate();
					return mi.ReMigrate(context, (String) paraObject[0]);
				}
			} else if (className == MidClassName.BillMidLib_MBillBalanceMigrate) {
				if (methodName == MidMethodName.BalanceMigrate) {
					BKDate sdt = VarUtil.toBKDate(paraObject[0]);
					// The raw value of the start date, not the BKDate itself, is passed on
					// together with the string in [1].
					MBillBalanceMigrate.BalanceMigrate(context, sdt.getValue(), (String) paraObject[1]);
					return null;
				}

			} else if (className == MidClassName.BKGNTPPPlanModel_CPlanInfo) {
				if (methodName == MidMethodName.Run) {
					// A fresh CPlanInfo runs the plan for the Integer in [0] with the string array
					// in [1], and the call returns null.
					CPlanInfo m_CPlanInfo = new CPlanInfo();
					m_CPlanInfo.Run(context, (Integer) paraObject[0], (String[]) paraObject[1]);
					return null;
				}

			} else if (className == MidClassName.BKMSYSBASE_SYSBI) {
				if (methodName == MidMethodName.ConvertConfig) {
					// BIEap.xml is converted to BISchema.xml under the server config path, with a
					// slash appended to that path, and the call returns true.
					String serverConfigPath = SharedBundle.getServerConfigPath();
					String path = serverConfigPath + "/";
					BIConfigConversion conver = new BIConfigConversion(context, path);
					conver.convert("BIEap.xml", "BISchema.xml");
					return true;
				}
			} else if (className == MidClassName.BillMidBiz_MLogMng) {
				if (methodName == MidMethodName.Append) {
					MLogMng.Append(context, (String) paraObject[0], (Integer) paraObject[1], (String) paraObject[2]);
					return null;
				}
			} else if (className == MidClassName.BusinessLog_MBusinessLog) {
				if (methodName == MidMethodName.SaveBusinessLog) {
					MBusinessLog.saveBusinessLog(context, (String) paraObject[0]);
					return null;
				}
			} else if (className == MidClassName.License_MapDogUtil) {
				if (methodName == MidMethodName.getModuleSynUserCountStr) {
					return DogLicense.getUserLimitsString();
				} else if (methodName == MidMethodName.getDogExist) {
					return DogLicense.isDogFilePresent();
				} else if (methodName == MidMethodName.checkOverOperatorNum) {
					// Arguments [0] to [2] are a machine code string and two Integers, passed in
					// the same order to DogLicense.encodeWithDogKey.
					String sMacheineCode = (String) paraObject[0];
					Integer overNum = (Integer) paraObject[1];
					Integer iNum = (Integer) paraObject[2];
					return DogLicense.encodeWithDogKey(sMacheineCode, overNum, iNum);
				} else if (methodName == MidMethodName.readDog) {
					return DogLicense.getCachedKeyBytes();
				}
			} else if (className == MidClassName.BKMWorkflow_CmdEntry) {
				if (methodName == MidMethodName.WorkflowCommand) {
					// Workflow commands arrive as one serialized byte array, and a new
					// WorkflowService handles each call.
					WorkflowService service = new WorkflowService();
					return service.dispatch(context, (byte[]) paraObject[0]);
				}
			} else if (className == MidClassName.BKMGeneral_CmdEntry) {
				if (methodName == MidMethodName.GeneralCmd) {
					GeneralServiceDispatch service = new GeneralServiceDispatch();
					// General commands likewise arrive as one serialized byte array, and a new
					// GeneralServiceDispatch handles each call.
					return service.dispatch(context, (byte[]) paraObject[0]);
				}
			} else if (className == MidClassName.MDimensionData) {
				if (methodName == MidMethodName.loadDimensionDetailData) {
					return MDimensionData.loadDetailData(context, (String) paraObject[0], (BKRowSet) paraObject[1]);
				} else if (methodName == MidMethodName.loadDimensionBranchData) {
					// The bill document serialized in [0] is rebuilt and set on the context before
					// the branch data is loaded, so the loader works against that document. The
					// context keeps it after the call.
					BillDocument billDoc = new BillDocument(context.getEnv());
					SerializeUtil.readObjectNotNull(billDoc, (byte[]) paraObject[0]);
					context.setBillDoc(billDoc);

					return MDimensionData.loadBranchData(context, (String) paraObject[1], (BKRowSet) paraObject[2]);
				}
			} else if (className == MidClassName.BillMidBiz_MRailwayoptimize) {
				if (methodName == MidMethodName.Guixing) {
					return MRailwayoptimize.Guixing(context, ((String) paraObject[0]));
				} else if (methodName == MidMethodName.InsertRst) {
					MRailwayoptimize.InsertRst(context, (BKRowSet) paraObject[0], (String) paraObject[1]);
					return null;
				}
			} else if (className == MidClassName.MLayerCarver) {
				if (methodName == MidMethodName.getLayerDrawData) {
					String doubleVarKey = (String)paraObject[0];
					String filterValue = (String)paraObject[1];
                    // The x position in [2] and the area height in [5] are converted with
                    // VarUtil.toInt; the other four arguments are cast to String.
                    int iX = VarUtil.toInt(paraObject[2]);
                    String formKey = (String)paraObject[3];
                    String bx = (String)paraObject[4];
                    int areaHeight = VarUtil.toInt(paraObject[5]);
                    return LayerCarver.getLayerDrawData(context, doubleVarKey, filterValue, iX, formKey, bx, areaHeight);
				}
			} else if (className == MidClassName.MMapData) {
				if (methodName == MidMethodName.getMapDataBytes) {
                    // A multi-bill table always loads by relation keys taken from [1]. Otherwise,
                    // two arguments load by integer id with the flag false. With three arguments,
                    // a numeric [1] loads by id with [2] as the flag, and a non-numeric [1] loads
                    // by relation keys. Any other argument count falls through to the exception at
                    // the end.
                    if (context.getMetaTable((String)paraObject[0]).TableType == EBillTableType.ebttMultiBill) {
                        return MapDataManager.getMapDataBytesByRelationKeys(context, (String)paraObject[0], VarUtil.toString(paraObject[1]));
                    }
                    
                    if (paraObject.length == 2) {
                        return MapDataManager.getBillMapDataBytes(context, (String)paraObject[0], VarUtil.toInt(paraObject[1]), false);
                    }
                    
                    if (paraObject.length == 3) {
                        if (StringUtil.isNumeric(paraObject[1])) {
                            return MapDataManager.getBillMapDataBytes(context, (String)paraObject[0], VarUtil.toInt(paraObject[1]), VarUtil.toBoolean(paraObject[2]));
                        } else {
                            return MapDataManager.getMapDataBytesByRelationKeys(context, (String)paraObject[0], VarUtil.toString(paraObject[1]));
                        }                        
                    }
				}
			} else if (className == MidClassName.MBillCommon) {
				if (methodName == MidMethodName.getItemBodyPanel) {
					return MBillCommon.getItemBodyPanel(context, (String) paraObject[0]);
				}
			} else if (className == MidClassName.MBillDoc) {
				if (methodName == MidMethodName.LoadOneTableData) {
					return MBillDoc.LoadOneTableData(context, (String) paraObject[0], (Integer) paraObject[1], (Integer) paraObject[2]);
				}
			}
	
			// Reached by every unmatched pair, including a known class with an unknown method or a
			// branch whose conditions did not return.
			throw new RuntimeException("不存在的中间层方法!" + className + "." + methodName);
		} catch (Throwable e) {
			// The catch covers everything in the try, including the license checks and the
			// exception thrown just above.
			LicenseChecker18.checkOnHashCode(context);
			
			// Only errors that CheckDogError.isBKErrorWithoutStack accepts clear the cached
			// products and are recorded under the session id. All errors are rethrown unchanged
			// either way.
			if (CheckDogError.isBKErrorWithoutStack(e)) {
				SysLoginProduct.clearCachedProducts(context);
				int sessionId = context.getEnv().getSessionID();
				CheckDogError.instance.recordError(sessionId, e);
			}
			throw e;
		}
	}

	/**
	 * 初始化数据库
	 *
	 */
	private static class InitUseSoftInfoDatabase extends InitDatabase {

		static {
			// The static initializer constructs one instance as soon as this nested class is
			// loaded.
			new InitUseSoftInfoDatabase();
		}

		private InitUseSoftInfoDatabase() {
		}

		@Override
		protected void init(IContext context) throws Throwable {
			// Defines table s_UseSoftInfo with two integer columns and two varchar columns of
			// length 50.
			MidTable table = new MidTable("s_UseSoftInfo");

			table.addIntField("StartDate");
			table.addIntField(Base34Codec13.decodeString("890947522700882572389"));
			table.addVarcharField("sMachineCode", 50);
			table.addVarcharField(Base34Codec13.decodeString("53271711344239"), 50);

			// The generated CREATE TABLE statement runs through the context's DBManager, so the
			// table is created in the database the context points at.
			context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
		}
	}

}
