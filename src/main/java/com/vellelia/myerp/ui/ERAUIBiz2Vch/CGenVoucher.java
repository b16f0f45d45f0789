/*
 * Builds accounting vouchers on the client from business bills, using a voucher template fetched
 * from the middle tier. GenDefaultVch handles the one bill open in a viewer, and GenVchPatch
 * handles a comma-separated list of bill IDs, either one voucher per bill or one merged voucher.
 * Both load the template with getVchModel and filter each bill through pConditionCheck and
 * pModelInterfaceCheck. They then fill voucher head and detail rowsets with GenVchData or
 * AppendVchData, which evaluate template expressions against the bill, and finish with Save, which
 * merges, rounds and stamps the rows before running the voucher's save operation. Template
 * rowsets, voucher rowsets, merge flags, the row counter and the error flag live in instance
 * fields shared by these calls, so one instance serves one generation run at a time.
 */
package com.vellelia.myerp.ui.ERAUIBiz2Vch;

import com.vellelia.myerp.billform.intf.IUnitTypeProgressBar;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.ModPeriod;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * Instances keep the template, the voucher being built and the run options in mutable fields
 * between calls, so the public entry points must not overlap on the same instance.
 */
public class CGenVoucher {

	/**
	 * Used by ERARequest for every middle-tier call and when building bill and voucher documents;
	 * the no-argument constructor leaves it unset.
	 */
	private Env env;



	public CGenVoucher(Env env)
	{
		this.env = env;
	}
	
	/**
	 * Binds each middle-tier request to the MidDispatchERA dispatcher class and to the outer
	 * instance's env, so callers only name the service class and method.
	 */
	private class ERARequest extends Request
	{
		ERARequest(String className, String methodName)
		{
			super(className, methodName, "com.vellelia.myerp.midera.MidDispatchERA", CGenVoucher.this.env);
		}
	}
	
	// 定义字段属性常量
	private final String FLD_CORPID = "CorpID";
	private final String FLD_STATUS = "Status";
	private final String FLD_VOUCHERTYPEID = "VoucherTypeID";
	private final String FLD_BILLDATE = "BillDate";
	private final String FLD_PERIODID = "PeriodID";
	private final String FLD_ATTACHMENT = "Attachment";
	private final String FLD_ISRVSVOUCHER = "IsRvsVoucher";
	private final String FLD_MAKERID = "MakerID";
	private final String FLD_MENDERID = "MenderID";
	private final String FLD_CHECKERID = "CheckerID";
	private final String FLD_AUDITORID = "AuditorID";
	private final String FLD_MAKEDATE = "MakeDate";
	private final String FLD_EDITDATE = "EditDate";
	private final String FLD_CHECKDATE = "CheckDate";
	private final String FLD_AUDITDATE = "AuditDate";
	private final String FLD_MANAGERID = "ManagerID";
	private final String FLD_SOURCE = "Source";
	
	/**
	 * Column names of the voucher detail rowset, written by pGenVchOneDtl and read by the merge
	 * and balancing steps.
	 */
	private final String FLD_CASTITEM = "CastItem";
	private final String FLD_ROWNO = "RowNo";
	private final String FLD_RESUME = "Resume";
	private final String FLD_ACCOUNTID = "AccountID";
	private final String FLD_VDIRECTION = "VDIRECTION";
	private final String FLD_NATIVEMONEY = "NativeMoney";
	private final String FLD_CURRENCYID = "CurrencyID";
	private final String FLD_EXCHANGERATE = "ExchangeRate";
	private final String FLD_FOREIGNMONEY = "ForeignMoney";
	private static final String FLD_UNCONTRAMONEY = "UnContraMoney";
	private static final String FLD_BANKUNCONTRAFOREIGNMONEY = "BankUnContraForeignMoney";
	private final String FLD_AMOUNT = "Amount";
	private final String FLD_PRICE = "Price";
	private final String FLD_BIZDATE = "BizDate";
	private final String FLD_BIZCODE = "BizCode";
	private final String FLD_SETTLEMODEID = "SettleModeID";
	private final String FLD_DEPARTMENTID = "DepartmentID";
	private final String FLD_DEALERID = "DealerID";
	private final String FLD_ITEMID = "ItemID";
	private final String FLD_EMPLOYEEID = "EmployeeID";
	private final String FLD_MATERIALID = "MaterialID";
	private final String FLD_WAREHOUSEID = "WareHouseID";
	/**
	 * Twenty custom analysis columns; pMergeDtlData sorts and groups on them, and pGenVchOneDtl
	 * fills them by building the names "SD" + index + "Id".
	 */
	private final String FLD_SD0ID = "SD0ID";
	private final String FLD_SD1ID = "SD1ID";
	private final String FLD_SD2ID = "SD2ID";
	private final String FLD_SD3ID = "SD3ID";
	private final String FLD_SD4ID = "SD4ID";
	private final String FLD_SD5ID = "SD5ID";
	private final String FLD_SD6ID = "SD6ID";
	private final String FLD_SD7ID = "SD7ID";
	private final String FLD_SD8ID = "SD8ID";
	private final String FLD_SD9ID = "SD9ID";
	private final String FLD_SD10ID = "SD10ID";
	private final String FLD_SD11ID = "SD11ID";
	private final String FLD_SD12ID = "SD12ID";
	private final String FLD_SD13ID = "SD13ID";
	private final String FLD_SD14ID = "SD14ID";
	private final String FLD_SD15ID = "SD15ID";
	private final String FLD_SD16ID = "SD16ID";
	private final String FLD_SD17ID = "SD17ID";
	private final String FLD_SD18ID = "SD18ID";
	private final String FLD_SD19ID = "SD19ID";
	private final String FLD_CASHITEMID = "CashItemID";

	
	
	// 凭证头表和明细表
	private BKRowSet mrstHead = null;						//凭证头表
	private BKRowSet mrstDtl = null;						//凭证明细表			
	/**
	 * Set by pGetVchTypeMode from the voucher type's LimitMode column, true when it is 0; when
	 * false, pMergeDtlData first balances the first detail row against all the others.
	 */
	private boolean mbZZMode = false;						//当前凭证类别是收付格式还是转帐格式

	// false时借方不合并，true时借方合并
	private boolean IsMergeVchD = true; 					// 借方合并标志
	/**
	 * GenVchPatch overwrites these from its arguments; GenDefaultVch uses whatever values are
	 * current, which start as debit and credit merging on and resume merging off.
	 */
	private boolean IsMergeVchC = true; 					// 贷方合并标志
	// true时合并分录的摘要
	private boolean IsMergeResume = false; 					// 合并后，摘要的处理	

	// 凭证模板的头表和分录表
	private BKRowSet mrstModelHead = null;					// 模板头表
	private BKRowSet mrstModelDtl = null;					// 模板分录表
	private BKRowSet mrstVchType = null;					// 凭证类别设置

	
	/**
	 * Set only by GenVchPatch, from the template head's BillTypeKey column, and used to build the
	 * bill document that each ID is loaded into.
	 */
	private String msBillTypeKey = ""; 						// 当前要处理的凭证模板的业务单据的Key
	/**
	 * Reset at the start of GenVchPatch and set by any failure, so its return value and final log
	 * line reflect that run only.
	 */
	private boolean mbHasErr = false; 						// 是否有错，生成过程中是否有错
	/**
	 * Cleared for every new detail row in pGenVchOneDtl and loaded lazily by GetAnaByAccountID, so
	 * account defaults are read at most once per row.
	 */
	private BKRowSet mrstAccountAna = null;				// 取当前凭证模板分录科目所启用的辅助核算设置
	/**
	 * When true, pMergeDtlData orders the final rows by direction instead of by their generated
	 * RowNo; it stays false unless GenVchPatch sets it.
	 */
	private boolean isNeedOrderBy;
	/**
	 * pGenVchs resets it to 0 before each bill; the merged and default paths keep counting from
	 * its current value, so RowNo only needs to be increasing, not to start at 1.
	 */
	private int miRowNo  = 0;								// 凭证明细表自动累加的行号
	public CGenVoucher()
	{
	}

	/**
	 * Asks the middle tier how many vouchers exist for the current bill and returns that count; an
	 * unsaved bill (ID 0) returns 0 without any request. Parameter 1 is an output carrying a
	 * voucher ID, and a positive ID is pushed into the viewer's VchID variable for later UI
	 * expressions.
	 */
	public int GetVchCount(BillViewer oUIDoc) throws Throwable
	{
		RefParameter<Integer> lVchID = new RefParameter<Integer>(0);
		int lBillID = VariantConvertor.toInt(oUIDoc.getBillDoc().GetFieldValueByKey("ID"));
		if (lBillID == 0)
		{
			return 0;
		}
		Request request = new ERARequest("ERAMidBiz2Vch_MBillData", "GetVchCountByBillID");
		request.addPara(0, lBillID); 			// 单据的流水号
		// Sent with mode 2 and read back with getParaValue(1) after the call, which is how the
		// voucher ID comes out.
		request.addPara(1, lVchID.refValue, (byte) 2); // 返回的凭证ID
		request.addReturnInt();
		request.request();
		lVchID.refValue = (Integer) request.getParaValue(1);
		if (lVchID.refValue > 0)
		{
			oUIDoc.evaluateUIExp("ExtraValueSet({VchID}," + lVchID.refValue + ")");
		}
		return VariantConvertor.toInt(request.getReturnValue());
	}
	
	/**
	 * Generates and saves one voucher for the bill open in oUIDoc. paras[0], when present, names
	 * the bill field holding the bill type, otherwise BillTypeID is used. It throws when the
	 * general ledger is not started, no template exists, or the bill fails the template condition;
	 * it returns false when no template is chosen or the interface check fails, and true after a
	 * successful save and message.
	 */
	public boolean GenDefaultVch(BillViewer oUIDoc,Object[] paras) throws Throwable
	{
		// 总帐未启用，禁止功能
		if (VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(IsGLStart)")) <= 0)
		{
			throw new BKError(12345, null,App.t("总帐未启用"));
		}
		//
		Env env = App.getEnv(oUIDoc);
		// Stays 0 if the picker document leaves VchModelID unset, which makes the method return
		// false below.
		int  lModelID = 0;
		RefParameter<String> sInterface = new RefParameter<String>();
		String sKey = "BillTypeID";
		if (paras.length > 0) sKey = VariantConvertor.toString(paras[0]);
		int	lBillTypeID = VariantConvertor.toInt(oUIDoc.getBillDoc().GetFieldValueByKey(sKey));
		
		// 调中间层服务，根据当前的单据类别获得凭证模板
		Request request = new ERARequest("ERAMidBiz2Vch_MBillData", "GetVchModelByBillTypeID");
		request.addPara(0, lBillTypeID);
		request.addReturnObject();
		request.request();
		BKRowSet rst = (BKRowSet) request.getReturnValue();
		// Captured before generation because pGenVoucherDtlData moves the active grid and row
		// while evaluating detail expressions; they are restored on success and on the condition
		// failure path.
		int lOldActiveGrid = oUIDoc.getActiveGrid();
		int lOldActiveRow = oUIDoc.getActiveRow();
		if (rst.bkSize() == 0)
		{
			throw new BKError(12345,null,App.t("未找到相关凭证模板信息"));
		}
		// With exactly one template there is nothing to choose, so its BillID is taken directly as
		// the template ID.
		if (rst.bkSize() == 1)
			// 模板只有一条时
		{
			rst.bkFirst();
			lModelID = rst.bkGetInt("BillID"); // 凭证模板的头表流水号
		}
		else
			// 多条时，弹出模板选择单据，让用户选择
		{
			// With several templates, the SelVchModel picker document receives the template list
			// as its table 1 and the bill type as a variable; its entry operation lets the user
			// choose and leaves the result in VchModelID.
			BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable("SelVchModel"));
			BillViewer oNewUIDoc = new BillViewer(oUIDoc.getInstanceViewerMgr(), oNewDoc);
			oNewDoc.setRst(1, rst);
			// 设置当前单据的单据类别
			oNewUIDoc.evaluateUIExp("ExtraValueSet({VchBillTypeID}," + String.valueOf(lBillTypeID) + ")");
			oNewUIDoc.evaluateUIExp("ExtraValueSet({HasLoadObejct},{OK})");
			// 执行选择凭证模板单据的入口操作
			oNewUIDoc.UIOperation(oNewUIDoc.getBillDoc().getMetaTable().EntryUIOptKey);
			// 获得用户通过此单据选择的模板ID
			lModelID = VariantConvertor.toInt(oNewUIDoc.evaluateUIExp("GetVariable(VchModelID)"));
		}
		if (lModelID <= 0)
		{
			return false;
		}
		// Replaces mrstModelHead and mrstModelDtl, which every later step reads from their current
		// rows.
		getVchModel(lModelID);
		
		boolean bCheck = pConditionCheck(mrstModelHead, oUIDoc);
		if (!bCheck)
		{
		
			oUIDoc.setActiveGrid(lOldActiveGrid);
			oUIDoc.setActiveRow(lOldActiveRow);
			throw new BKError(12345,null, App.t("单据数据不符合默认模板的条件，跳过"));
		}
		int lBillID = VariantConvertor.toInt(oUIDoc.getBillDoc().GetFieldValueByKey("ID"));
		// Also fills sInterface with the semicolon-separated interface names that Save passes on
		// to the voucher.
		boolean bInterface = pModelInterfaceCheck(mrstModelHead, lBillID, sInterface);
		if (bInterface) {
			// 取凭证类别设置
			RefParameter<BKRowSet> rstVchType = new RefParameter<BKRowSet>();
			// 实例化一张凭证
			BillDocument voucherDoc = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
			BillViewer voucherViewer = new BillViewer(oUIDoc.getInstanceViewerMgr(), voucherDoc);
			GenVchData(mrstModelHead, mrstModelDtl, oUIDoc, voucherDoc, rstVchType);
			mrstVchType = rstVchType.getValue();
			String sBillTypeKey = oUIDoc.getBillDoc().getMetaTable().Key;
			// An empty bill number makes Save skip pUpdateResume, so the resumes keep their
			// template text.
			String sBillNo = "";
			Save(sBillTypeKey, String.valueOf(lBillID), sInterface.getValue(), sBillNo, mrstModelHead.bkGetString("BillTypeID"), mrstModelHead.bkGetString("ModelKey"), oUIDoc,voucherViewer);
			JOptionPaneEx.showMessageDialog(oUIDoc.BFDIALOG(), App.t("凭证生成成功"));
			
			oUIDoc.setActiveGrid(lOldActiveGrid);
			oUIDoc.setActiveRow(lOldActiveRow);
			return true;
		}
		else
		{
			return false;
		}		
	}
	/**
	 * Batch entry point. sBillIDs is a comma-separated list of bill IDs; IsMerge 0 makes one
	 * voucher per bill, any other value one merged voucher; IsIncludeBillNo 1 appends bill numbers
	 * to the resumes. Every failure is caught, logged through ErrorIn and turned into a false
	 * return; only a failure while logging propagates. The finally block always writes a closing
	 * log line marked as last.
	 */
	public boolean GenVchPatch(BillViewer opUIDoc, String sBillIDs, int lModelID, int IsMerge, int IsIncludeBillNo, String sProgressBarKey, boolean IsMergeVchD, boolean IsMergeVchC, boolean IsMergeResume, boolean isNeedOrderBy) throws Throwable
	{
		try
		{
			if (VariantConvertor.toInt(opUIDoc.evaluateUIExp("ERAF_GetSysInfo(IsGLStart)")) <= 0) // 总帐未启用
			{	
				throw new BKError(12345,null,App.t("总帐未启用"));
			}
			// 选择单据
			if (sBillIDs.length() == 0)
			{
				throw new BKError(12345, null, App.t("请选择需要处理的单据"));
			}
			// 选择凭证模板
			if (lModelID <= 0)
			{
				throw new BKError(12345, null,App.t("请选择凭证模板"));
			}
			// Cleared here so earlier runs cannot make this run report errors.
			mbHasErr = false;
			// Clears both log controls; Log then appends each message to "log" and updates
			// "lblLog".
			opUIDoc.BFUI().setValue("lblLog", "");
			opUIDoc.BFUI().setValue("log", "");
			// 存凭证时，一些合并标志，公用变量赋值
			this.IsMergeVchD = IsMergeVchD;
			this.IsMergeVchC = IsMergeVchC;
			this.IsMergeResume = IsMergeResume;
			this.isNeedOrderBy = isNeedOrderBy;
			Log(App.t(" **** 开始处理 **** "), opUIDoc, false);
			// 取凭证模板设置
			getVchModel(lModelID);
			// The BillTypeKey column holds the numeric meta table ID, which BillKey2ID maps to the
			// key used to build the bill document.
			int lMetaTableID = VariantConvertor.toInt(mrstModelHead.bkGetString("BillTypeKey"));
			// 根据ID取到BillKey
			msBillTypeKey = BillKey2ID.getBillKeyByID(lMetaTableID);
			if (IsMerge == 0)
			// 分别生成凭证
			{
				pGenVchs(opUIDoc, sBillIDs, lModelID, IsIncludeBillNo, sProgressBarKey);
			}
			else
			// 合并生成
			{
				pGenMergeVch(opUIDoc, sBillIDs, lModelID, IsIncludeBillNo, sProgressBarKey);
			}
		}
		catch (Throwable e)
		{
			// Any failure, including validation errors thrown above, is recorded here rather than
			// propagated.
			mbHasErr = true;
			try {

				ErrorIn(e, opUIDoc);
			} catch (Throwable ex) {

				ex.printStackTrace();
				// Reached only when ErrorIn itself fails, for example when opUIDoc is null and Log
				// throws.
				throw BKException.dealEx(ex);
			}
		}
		finally
		{
			if (mbHasErr)
			{
				Log(App.t("**处理完毕(有错误)**"), opUIDoc, true);
			}
			else
			{
				Log(App.t("**处理完毕**"), opUIDoc, true);
			}
		}	
		if (mbHasErr)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	
	// 查询凭证模板详细信息
	// 获取凭证模板的表头和表体数据给mrstModelHead、mrstModelDtl
	private void getVchModel(int lModelID) throws Throwable
	{
		// 调用中间层服务取凭证模板
		Request request = new ERARequest("ERAMidBiz2Vch_MBillData", "GetVchModel");
		request.addPara(0,0);
		request.addPara(1,new BKRowSet(),(byte) 1);
		request.addPara(2,new BKRowSet(),(byte) 1);
		request.addPara(3, -1);
		request.addPara(4, lModelID); // 模板ID
		request.addReturnBoolean();
		request.request();
		mrstModelHead = (BKRowSet)request.getParaValue(1);
		mrstModelDtl = (BKRowSet)request.getParaValue(2);  
	}
	
	// 单个生成凭证
	private void pGenVchs(BillViewer opUIDoc, String sBillIDs, int lModelID, int IsIncludeBillNo, String sProgressBarKey)	throws Throwable 
	{
		// Reuses one bill document and one voucher viewer for every ID: pLoadDoc refills the bill
		// and GenVchData resets the voucher each time. A failing bill is logged, flags mbHasErr
		// and the loop moves on; only a RuntimeException outside the loop leaves the method.
		try {
			// 实例化一张单据
			BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable(msBillTypeKey));
			BillViewer oNewView = new BillViewer(opUIDoc.getInstanceViewerMgr(), oNewDoc);
			// 实例化一张凭证
			BillDocument voucherDoc = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
			BillViewer voucherView = new BillViewer(opUIDoc.getInstanceViewerMgr(), voucherDoc);
			// 分解ID串
			String[] alID = StringUtil.splitEx(sBillIDs, ",", false);
			// 取进度条控件
			IUnitTypeProgressBar progress = opUIDoc.getBillForm().getProgressBarType(sProgressBarKey); // 得到进度条对象
			// 初始化进度条
			if (progress != null) {
				progress.setStringPainted(true);
				progress.setMinPos(0);
				progress.setMaxPos(100);
				progress.setPos(0);
			}
			// 逐张地生成凭证
			for (int i = 0; i < alID.length; i++) {
				try {
					// Restarts the detail row counter so each separate voucher numbers its rows
					// from 1.
					miRowNo = 0;
					int lID = Integer.parseInt(alID[i]);
					// 根据单据ID取当前处理的单据到oNewDoc中
					pLoadDoc(lID, oNewDoc, opUIDoc);
		
					boolean bCheck = pConditionCheck(mrstModelHead, oNewView);
					if (!bCheck) {
						Log(App.t("单据数据不符合所选模板的条件，跳过"), opUIDoc, false);
		
					}
					else {
		
						RefParameter<String> sInterface = new RefParameter<String>();
						// A false result skips the bill without saving or logging, while a failed
						// check throws and is logged by the catch below.
						boolean bInterface = pModelInterfaceCheck(mrstModelHead, lID, sInterface);
						if (bInterface) {
							LogFile(App.t("开始生成凭证("
									+ mrstModelHead.bkGetString("ModelName") + ")..."));
		
							RefParameter<BKRowSet> rstVchType = new RefParameter<BKRowSet>();
							// Fills mrstHead and mrstDtl for this bill; the type list returned in
							// rstVchType is kept in mrstVchType.
							GenVchData(mrstModelHead, mrstModelDtl, oNewView,voucherDoc, rstVchType); // 准备凭证字段
							mrstVchType = rstVchType.getValue();
							String sBillNo = VariantConvertor.toString(oNewView
									.getBillDoc().GetFieldValueByKey("No")); // 单据编码
							// With 1, the bill number reaches Save, which appends it to every
							// resume; any other value passes an empty string so resumes stay
							// unchanged.
							if (IsIncludeBillNo == 1) {
								
								Save(msBillTypeKey, alID[i], sInterface.getValue(),sBillNo, mrstModelHead.bkGetString("BillTypeID"),mrstModelHead.bkGetString("ModelKey"), oNewView,voucherView);
							}
							else {
		
								Save(msBillTypeKey, alID[i], sInterface.getValue(),
										"", mrstModelHead.bkGetString("BillTypeID"),
										mrstModelHead.bkGetString("ModelKey"), oNewView,voucherView);
							}
							// TotalNo is read from the voucher viewer after Save has run the save
							// operation.
							Log(App.t("单据" + sBillNo
									+ " 已成功生成凭证，凭证总号:"+voucherView.getValue("TotalNo")), opUIDoc, false);
						}
						// Updated only for bills that passed the condition, using the index before
						// this bill counts: with 4 bills, after the third (i = 2) the bar shows
						// 2*100/4 = 50; it is set to 100 after the loop.
						if (progress != null)
							progress.setPos((i * 100) / alID.length);
					}
				}
				catch (Throwable e) {
		
					e.printStackTrace();
					Log(" ** " + e.getMessage(), opUIDoc, false);
					mbHasErr = true;
				}
			}
			if (progress != null)
				progress.setPos(100);
		}
		catch (RuntimeException e) {
		
			// Rethrown as a plain RuntimeException carrying only the message, which GenVchPatch
			// then logs.
			mbHasErr = true;
			throw new RuntimeException(e.getMessage());
		}
	}
	
	// 合并生成凭证
		private void pGenMergeVch(BillViewer opUIDoc, String sBillIDs, int lModelID, int IsIncludeBillNo, String sProgressBarKey) throws Throwable
		{
		// Builds one voucher from every qualifying bill. The first one calls GenVchData, which
		// resets the voucher and creates the head row; each later one calls AppendVchData, which
		// adds detail rows and updates the head. The voucher is saved only if at least one bill
		// contributed and no bill failed, so a single failure leaves nothing saved.
		try {
			boolean bInit = false;
			// Shared by all bills, so the value passed to Save is the one computed for the last
			// bill that reached the interface check.
			RefParameter<String> sInterface = new RefParameter<String>();
			String sBillNo = "";
			String strID = "";
			// 实例化一张单据
			BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable(msBillTypeKey));
			BillViewer oNewView = new BillViewer(opUIDoc.getInstanceViewerMgr(), oNewDoc);
			// 实例化一张凭证
			BillDocument voucherDoc = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
			BillViewer voucherView = new BillViewer(opUIDoc.getInstanceViewerMgr(), voucherDoc);
			// 分解ID串
			String[] alID = StringUtil.splitEx(sBillIDs, ",", false);

			// 逐张地合并
			for (int i = 0; i < alID.length; i++) {
				try {
					int lID = Integer.parseInt(alID[i]);
					// 根据单据ID取当前处理的单据到oNewDoc中
					pLoadDoc(lID, oNewDoc, opUIDoc);
					// 根据凭证模板的条件过滤单据
					boolean bCheck = pConditionCheck(mrstModelHead, oNewView);
					if (!bCheck) {
						Log(App.t("单据数据不符合所选模板的条件，跳过"), opUIDoc, false);

					} else {
						// 自定义接口检查
						boolean bInterface = pModelInterfaceCheck(mrstModelHead,
								lID, sInterface);
						if (bInterface) {
							if (IsIncludeBillNo == 1) {
								// Each number is prefixed with DataConstant.STR_SEPARATOR, the
								// separator pUpdateResume splits on.
								sBillNo = sBillNo
										+ DataConstant.STR_SEPARATOR
										+ VariantConvertor
												.toString(oNewView.getBillDoc()
														.GetFieldValueByKey("No")); // 单据编码
							}

							// Seeded with the cached type list so pGetVchTypeMode can reuse it
							// instead of requesting it again when a list is already held.
							RefParameter<BKRowSet> rstVchType = new RefParameter<BKRowSet>(mrstVchType);
							// 第一张单据生成凭证数据，其后的单据追加
							if (!bInit) {
								GenVchData(mrstModelHead, mrstModelDtl, oNewView,	voucherDoc, rstVchType); // 准备凭证字段
								mrstVchType = rstVchType.getValue();
								bInit = true;
							} else {
								AppendVchData(oNewView, rstVchType);
							}
							// Collects the IDs that actually contributed, each with a leading
							// comma: bills 12 and 15 give ",12,15", and substring(1) below passes
							// "12,15" to Save.
							strID = strID + "," + alID[i];
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
					Log(" ** " + e.getMessage(), opUIDoc, false);
					mbHasErr = true;
				}
			}
			try {
				// Requires both at least one contributing bill and no error during the loop.
				if ((strID.length() > 0) && (!mbHasErr)) {
					LogFile(App.t("开始生成凭证("
								+ mrstModelHead.bkGetString("ModelName") + ")..."));
					// oNewView now holds the last loaded bill, so Save's rounding scales and
					// expressions come from that bill's meta table.
					Save(msBillTypeKey, strID.substring(1),	sInterface.getValue(), sBillNo,
							mrstModelHead.bkGetString("BillTypeID"),
							mrstModelHead.bkGetString("ModelKey"), oNewView,voucherView);

					Log(App.t("已成功生成凭证,凭证总号:"+voucherView.getValue("TotalNo")),
									opUIDoc, false);
				} else {
					Log(App.t("所选单据不能生成凭证，请检查设置"), opUIDoc, false);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				Log(" ** " + e.getMessage(), opUIDoc, false);
				mbHasErr = true;
			}
		} catch (RuntimeException e) {
			mbHasErr = true;
			throw new RuntimeException(e.getMessage());
		}
	}
	



	// 根据单据ID取当前处理的单据到oNewDoc中
	private void pLoadDoc(int lID, BillDocument oNewDoc, BillViewer opUIDoc) throws Throwable
	{

		// The reset clears the previous bill so nothing carries over between IDs.
		oNewDoc.reset();

		// The filter must be set before saveToStr so the serialized request tells the server which
		// bill to fill.
		oNewDoc.setTableFilter(0, "BillID=" + lID); 
		LogFile(App.t("载入单据..."));

		String sDoc = oNewDoc.saveToStr();

		Env env = App.getEnv(opUIDoc);
		// 调用LoadObject交易在服务端填值
        sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject", env);
		oNewDoc.loadFromStr(oNewDoc.getParentMetaData(), sDoc);
		LogFile(App.t("单据" + VariantConvertor.toString(oNewDoc.GetFieldValueByKey("No")) + " 载入完成"));
	}
	
	/**
	 * Starts a fresh voucher: resets the voucher document and binds mrstHead and mrstDtl to its
	 * tables 2 and 3. The head step runs first because it sets mbZZMode through pGetVchTypeMode,
	 * which the detail step reads; true marks the detail step as the first generation.
	 */
	public void GenVchData(BKRowSet rstModelHead, BKRowSet rstModelDtl,BillViewer oUIDoc, BillDocument voucherDoc, RefParameter<BKRowSet> rstVchType) throws Throwable
	{
		voucherDoc.reset();
		mrstHead = voucherDoc.getRst(2);
		mrstDtl = voucherDoc.getRst(3);
		pGenVoucherHeadData(oUIDoc,rstVchType); // 准备凭证头表所需的字段
		pGenVoucherDtlData(oUIDoc, true); // 准备凭证明细表字段
	}
	
	/**
	 * Adds another bill to the voucher already being built, without a reset: the head row exists,
	 * so pGenVoucherHeadData only updates date and attachment count, and false keeps the first-row
	 * rules of receipt and payment vouchers from applying again.
	 */
	public void AppendVchData(BillViewer oUIDoc,RefParameter<BKRowSet> rstVchType) throws Throwable
	{
		pGenVoucherHeadData(oUIDoc,rstVchType); // 更新凭证头表所需的字段
		pGenVoucherDtlData(oUIDoc, false); // 准备凭证明细表字段
	}

	/**
	 * Finishes and saves the voucher built in mrstHead and mrstDtl and returns the head's BillID.
	 * Order matters: merging, which also balances receipt and payment vouchers, runs before
	 * resumes get bill numbers, zero rows are dropped, and pDataProcess derives the period from
	 * the final head date. The bill IDs, bill key, interface list, bill type and template key go
	 * to the voucher as variables before _SaveVoucher runs.
	 */
	public int Save(String BillKey, String sBillIDs, String sInterface,	String sBillNo, String sBillTypeID, String sModelKey, BillViewer oUIDoc,BillViewer voucherViewer)
			throws Throwable {

		// A voucher with no detail rows is rejected before any processing.
		if (mrstDtl.bkSize() > 0) {
			pMergeDtlData(oUIDoc);
			if (sBillNo.length() > 0) {
				pUpdateResume(sBillNo); // 更新摘要内容
			}

			BeforeSave(); // 删除金额、数量都为0的分录
			pDataProcess(oUIDoc); // 制单人、日期、会计期等
			// The values below are placed inside braces in the expression text, so they reach the
			// voucher as variables of the save operation.
			voucherViewer.evaluateUIExp("ExtraValueSet({SaveRelation},{1})");
			// 自定义接口
			voucherViewer.evaluateUIExp("ExtraValueSet({_sBillIDs},{"+ sBillIDs + "})");
			voucherViewer.evaluateUIExp("ExtraValueSet({_BillKey},{" + BillKey+ "})");
			voucherViewer.evaluateUIExp("ExtraValueSet({_sInterface},{"+ sInterface + "})");
			voucherViewer.evaluateUIExp("ExtraValueSet({_sBillTypeID},{"+ sBillTypeID + "})");
			voucherViewer.evaluateUIExp("ExtraValueSet({_sModelKey},{" + sModelKey+ "})");
			// Hands the merged and sorted rowsets back to the voucher document, since
			// pMergeDtlData may replace mrstDtl.
			voucherViewer.getBillDoc().setRst(2, mrstHead);
			voucherViewer.getBillDoc().setRst(3, mrstDtl);
			voucherViewer.UIOperation("_SaveVoucher", true, false);
			// The head's BillID is read after the save operation so the caller gets the stored
			// voucher ID.
			int VchID = voucherViewer.getBillDoc().getRst(2).bkGetInt("BillID");
			return VchID;
		}
		else {

			throw new BKError(12345,null ,App.t("产生的凭证分录为0条，该凭证不能保存"));
		}
	
	}

	/**
	 * Opens the SelVchHasGen picker for the current bill's ID; if the user picks a voucher, its ID
	 * is stored in the caller's VchID variable, otherwise the method returns leaving it unchanged.
	 */
	public void VchReview(BillViewer oUIDoc) throws Throwable
	{
		int lBillID = VariantConvertor.toInt(oUIDoc.getBillDoc().GetFieldValueByKey("ID"));
		Env env = App.getEnv(oUIDoc);
		BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable("SelVchHasGen"));
		BillViewer oNewUIDoc = new BillViewer(oUIDoc.getInstanceViewerMgr(),	oNewDoc);
		oNewUIDoc.evaluateUIExp("ExtraValueSet({VchBillID}," + lBillID + ")");
		oNewUIDoc.UIOperation(oNewUIDoc.getBillDoc().getMetaTable().EntryUIOptKey);

		int lVchID = VariantConvertor.toInt(oNewUIDoc.evaluateUIExp("GetVariable(VoucherHeadID)"));
		if (lVchID <= 0) {
			return;
		}
		oUIDoc.evaluateUIExp("ExtraValueSet({VchID}," + lVchID + ")");

	}

	// 记录到日志文件
	private void LogFile(String s) throws Throwable
	{

		// Appends one line to a per-day log file in the client temp directory, named by the
		// current date string plus a fixed suffix; the last argument appends instead of
		// overwriting.
		FileUtil.String2File(s + "\n",App.getClientTmpPath()+ File.separator+ new DateUtil().getDateString()
				+"业务集成日志.log", null, true);
	}	
	// 日志
	private void Log(String s, BillViewer opUIDoc,boolean IsLast) throws Throwable
	{
		LogFile(s);
		if (opUIDoc == null) {
			throw new BKError(12345, null, App.t(s));
		}
		if (IsLast) {
			opUIDoc.BFUI().setValue("lblLog", s + "  详情点击左下箭头");
		} else {
			opUIDoc.BFUI().setValue("lblLog", "");
		}
		String sText = VariantConvertor.toString(opUIDoc.BFUI().getValue("log"));
		if (sText.length() != 0) {
			opUIDoc.BFUI().setValue("log", sText + "\n" + s);
		} else {
			opUIDoc.BFUI().setValue("log", s);
		}
		opUIDoc.BFUI().repaint();		
	}	
	// 错误处理
	private void ErrorIn(Throwable e,BillViewer opUIDoc) throws Throwable
	{
		// Prints the stack trace and logs the message as an ordinary line; the final summary is
		// written by GenVchPatch's finally block.
		e.printStackTrace();
		Log(App.t(" ** 错误:  ") + e.getMessage(), opUIDoc, false);
	}	
	// 更新摘要
	private void pUpdateResume(String sBillNo) throws Throwable
	{
		String[] asTmp = StringUtil.splitEx(sBillNo,DataConstant.STR_SEPARATOR, false);
		// Five or more numbers keep the first three and the last: A, B, C, D, E becomes
		// "A,B,C...E"; fewer are joined with commas.
		if (asTmp.length >= 5) 
		{
			sBillNo = asTmp[0] + "," + asTmp[1] + "," + asTmp[2] + "..."+ asTmp[asTmp.length- 1];
		}
		else
		{
			sBillNo = StringUtil.getStrByArray(asTmp, ",");
		}
		mrstDtl.bkFirst();
		String sTmp = "";
		while (!mrstDtl.bkIsAfterLast()) {
			sTmp = mrstDtl.bkGetString("Resume");
			mrstDtl.bkUpdateObject("Resume", sTmp+ (sTmp.length() == 0 ? "" : " #") + sBillNo);
			mrstDtl.bkNext();
		}
		
	}
	
	// 收付格式的凭证类别，借贷方向的处理
	// 第一行的金额取其余分录的合计，方向取其余分录的反向
	private void pHandelWithInOutModeVchType(RefParameter<BKRowSet> rst) throws Throwable
	{
		rst.getValue().bkFirst();
		// The rate of the first row decides for the whole sum whether foreign totals are built
		// from native amounts (rate exactly 1) or from the rows' foreign amounts.
		double exchangeRate = rst.getValue().bkGetDouble(FLD_EXCHANGERATE); 
		rst.getValue().bkNext();
		double cMoney = 0;
		double cFOREIGNMONEY = 0;
		int sDirect = rst.getValue().bkGetInt(FLD_VDIRECTION); 
		// The second row's resume is copied onto the first row at the end.
		String sResume = rst.getValue().bkGetString(FLD_RESUME); 

		while (!rst.getValue().bkIsAfterLast()) // 遍历分录，判断借贷方向，合计金额
		{
			if (rst.getValue().bkGetInt(FLD_VDIRECTION) != sDirect) {
				throw new BKError(12345,null ,App.t("收付格式中的借贷方向应该一致"));
			}
			cMoney = cMoney + rst.getValue().bkGetDouble(FLD_NATIVEMONEY);
			// 汇率等于1时取本币金额
			if (exchangeRate == 1) {
				cFOREIGNMONEY = cFOREIGNMONEY+ rst.getValue().bkGetDouble(FLD_NATIVEMONEY);
			} 
			else {
				cFOREIGNMONEY = cFOREIGNMONEY+ rst.getValue().bkGetDouble(FLD_FOREIGNMONEY);
			}
			rst.getValue().bkNext();
		}
		rst.getValue().bkFirst(); // 回到第一行

		rst.getValue().bkUpdateObject(FLD_NATIVEMONEY, Double.valueOf(cMoney)); // 将合计金额写入第一行
		rst.getValue().bkUpdateObject(FLD_FOREIGNMONEY,Double.valueOf(cFOREIGNMONEY)); // 将合计金额写入第一行
		// The uncontra amounts of the balancing row follow its foreign total, as they do for rows
		// built by pGenVchOneDtl.
		rst.getValue().bkUpdateObject( FLD_UNCONTRAMONEY,Double.valueOf(cFOREIGNMONEY)); // 未进行核销的金额
		rst.getValue().bkUpdateObject(FLD_BANKUNCONTRAFOREIGNMONEY,Double.valueOf(cFOREIGNMONEY)); 
		// The first row takes the opposite direction of the others: credits (-1) give a debit (1)
		// and anything else gives -1.
		rst.getValue().bkUpdateObject(FLD_VDIRECTION, Integer.valueOf((sDirect== -1 ? 1 : -1))); // 第一行取反向
		rst.getValue().bkUpdateObject(FLD_RESUME, sResume);
	}
	

	
	// 根据会计科目及辅助核算项、币种、汇率等字段都相同的分录合并，合计金额和数量
	private void pMergeDtlData(BillViewer oUIDoc) throws Throwable
	{
		// Slots 14 and 15 of avGrp are never filled, so BizDate and Resume affect the sort order
		// but not the equality test.
		int miColNum = 36; // 要比较的列数
		String[] avGrp = new String[miColNum];
		int miNumColNum = 3; // 要合计的数字列数
		double[] avData = new double[miNumColNum];
		String sResume = ""; // 摘要

		// 凭证类别
		if (!mbZZMode) {
			// 处理收付格式的类别
			RefParameter<BKRowSet> rs = new RefParameter<BKRowSet>(mrstDtl);
			pHandelWithInOutModeVchType(rs);
			mrstDtl = rs.getValue();
		}

		// 排序
		String sSort = "VDIRECTION,"+ FLD_CASHITEMID+",AccountID,"+ FLD_DEPARTMENTID+ ","
				+ FLD_DEALERID + "," + FLD_EMPLOYEEID + "," + FLD_MATERIALID	+ "," + FLD_ITEMID	+ "," + FLD_WAREHOUSEID
				+","+ FLD_BIZCODE + "," + FLD_CURRENCYID + ",ExchangeRate"
				+ "," + FLD_PRICE + "," + FLD_SETTLEMODEID + "," + FLD_BIZDATE	+ "," + FLD_RESUME
				+ "," + FLD_SD0ID + "," + FLD_SD1ID	+ "," + FLD_SD2ID + "," + FLD_SD3ID
				+ "," + FLD_SD4ID + "," + FLD_SD5ID	+ "," + FLD_SD6ID + "," + FLD_SD7ID
				+ "," + FLD_SD8ID + "," + FLD_SD9ID	+ "," + FLD_SD10ID + "," + FLD_SD11ID
				+ "," + FLD_SD12ID + "," + FLD_SD13ID + "," + FLD_SD14ID + ","
				+ FLD_SD15ID + "," + FLD_SD16ID + "," + FLD_SD17ID+ "," + FLD_SD18ID + ","
				+ FLD_SD19ID + " asc";
		// Sorting on the same columns that are compared is what makes equal rows adjacent, because
		// only neighbouring rows are merged.
		mrstDtl.bkSort(sSort);
		mrstDtl.bkFirst();

		int lMoneyDec;
		String sMoneyFormat;
		int lFMoneyDec;
		String sFMoneyFormat;
		int lAmountDec;
		String sAmountFormat;
		
		//取金额格式，外币金额格式与之相同
 		if (oUIDoc.getBillDoc().getMetaTable().MetaFields.exists("CostMoney"))
		{
			lMoneyDec = oUIDoc.getBillDoc().getMetaTable().MetaFields.Item("CostMoney").DecScale;
		}
		else {
			lMoneyDec = 2;
		}
		if (lMoneyDec <= 0) {
			sMoneyFormat = "#0";
		}
		else {
			sMoneyFormat = "#0." + StringUtil.string(lMoneyDec, "0");
		}
		// Foreign amounts use the same scale as native amounts.
		lFMoneyDec = lMoneyDec;
		if (lFMoneyDec <= 0) {
			sFMoneyFormat = "#0";
		}
		else {
			sFMoneyFormat = "#0." + StringUtil.string(lFMoneyDec, "0");
		}
		//取数量格式
		if (oUIDoc.getBillDoc().getMetaTable().MetaFields.exists("Qty"))
		{
			lAmountDec = oUIDoc.getBillDoc().getMetaTable().MetaFields.Item("Qty").DecScale;
		}
		else {
			lAmountDec = 2;
		}
		if (lAmountDec <= 0) {
			sAmountFormat = "#0";
		}
		else {
			sAmountFormat = "#0." + StringUtil.string(lAmountDec, "0");
		}

		// 清空
		for (int i = 0; i < avGrp.length; i++) {
			avGrp[i] = "";
		}
		for (int i = 0; i < avData.length; i++) {
			avData[i] = 0;
		}
		// 合并
		boolean bSame = false;
		// 摘要只取前60个字
		int resumeMaxLength = 60;
		while (!mrstDtl.bkIsAfterLast()) {
			// Merging is enabled per direction: debit rows (1) use IsMergeVchD, all others
			// IsMergeVchC; when it is off, bSame is false from the start and the row is never
			// merged.
			if (VariantConvertor.toInt(mrstDtl.bkGetString("VDIRECTION")) == 1) {
				bSame = IsMergeVchD;
            }
			else
			{
				bSame =IsMergeVchC;
			}        
			if (bSame) {
				// The cache starts as empty strings and the direction text is never empty, so the
				// first row never merges with anything.
				bSame = avGrp[0].equals(mrstDtl.bkGetString("VDIRECTION")) ;
			}
			// Once one column differs, each later column just overwrites its cache slot, so avGrp
			// always holds the current row's keys for comparing the next row.
			if (!bSame){
				avGrp[0] = mrstDtl.bkGetString("VDIRECTION");
			}
			if (bSame) {
				bSame = avGrp[1].equals(mrstDtl.bkGetString("CashItemID")) ;
			}
			if (!bSame){
				avGrp[1] = mrstDtl.bkGetString("CashItemID");
			}
			if (bSame) {
				bSame = avGrp[2].equals(mrstDtl.bkGetString("AccountID")) ;
			}
			if (!bSame){
				avGrp[2] = mrstDtl.bkGetString("AccountID");
			}
			if (bSame) {
				bSame = avGrp[3].equals(mrstDtl.bkGetString("DepartmentID")) ;
			}
			if (!bSame){
				avGrp[3] = mrstDtl.bkGetString("DepartmentID");
			}
			if (bSame) {
				bSame = avGrp[4].equals(mrstDtl.bkGetString("DealerID")) ;
			}
			if (!bSame){
				avGrp[4] = mrstDtl.bkGetString("DealerID");
			}
			if (bSame) {
				bSame = avGrp[5].equals(mrstDtl.bkGetString("EmployeeID")) ;
			}
			if (!bSame){
				avGrp[5] = mrstDtl.bkGetString("EmployeeID");
			}
			if (bSame) {
				bSame = avGrp[6].equals(mrstDtl.bkGetString("MaterialID")) ;
			}
			if (!bSame){
				avGrp[6] = mrstDtl.bkGetString("MaterialID");
			}
			if (bSame) {
				bSame = avGrp[7].equals(mrstDtl.bkGetString("ItemID")) ;
			}
			if (!bSame){
				avGrp[7] = mrstDtl.bkGetString("ItemID");
			}
			if (bSame) {
				bSame = avGrp[8].equals(mrstDtl.bkGetString("WareHouseID")) ;
			}
			if (!bSame){
				avGrp[8] = mrstDtl.bkGetString("WareHouseID");
			}
			if (bSame) {
				bSame = avGrp[9].equals(mrstDtl.bkGetString("BizCode")) ;
			}
			if (!bSame){
				avGrp[9] = mrstDtl.bkGetString("BizCode");
			}
			if (bSame) {
				bSame = avGrp[10].equals(mrstDtl.bkGetString("CurrencyID")) ;
			}
			if (!bSame){
				avGrp[10] = mrstDtl.bkGetString("CurrencyID");
			}
			if (bSame) {
				bSame = avGrp[11].equals(mrstDtl.bkGetString("ExchangeRate")) ;
			}
			if (!bSame){
				avGrp[11] = mrstDtl.bkGetString("ExchangeRate");
			}
			if (bSame) {
				bSame = avGrp[12].equals(mrstDtl.bkGetString("Price")) ;
			}
			if (!bSame){
				avGrp[12] = mrstDtl.bkGetString("Price");
			}
			if (bSame) {
				bSame = avGrp[13].equals(mrstDtl.bkGetString("SettleModeID")) ;
			}
			if (!bSame){
				avGrp[13] = mrstDtl.bkGetString("SettleModeID");
			}
			if (bSame) {
				bSame = avGrp[16].equals(mrstDtl.bkGetString("SD0ID")) ;
			}
			if (!bSame){
				avGrp[16] = mrstDtl.bkGetString("SD0ID");
			}
			if (bSame) {
				bSame = avGrp[17].equals(mrstDtl.bkGetString("SD1ID")) ;
			}
			if (!bSame){
				avGrp[17] = mrstDtl.bkGetString("SD1ID");
			}
			if (bSame) {
				bSame = avGrp[18].equals(mrstDtl.bkGetString("SD2ID")) ;
			}
			if (!bSame){
				avGrp[18] = mrstDtl.bkGetString("SD2ID");
			}
			if (bSame) {
				bSame = avGrp[19].equals(mrstDtl.bkGetString("SD3ID")) ;
			}
			if (!bSame){
				avGrp[19] = mrstDtl.bkGetString("SD3ID");
			}
			if (bSame) {
				bSame = avGrp[20].equals(mrstDtl.bkGetString("SD4ID")) ;
			}
			if (!bSame){
				avGrp[20] = mrstDtl.bkGetString("SD4ID");
			}
			if (bSame) {
				bSame = avGrp[21].equals(mrstDtl.bkGetString("SD5ID")) ;
			}
			if (!bSame){
				avGrp[21] = mrstDtl.bkGetString("SD5ID");
			}
			if (bSame) {
				bSame = avGrp[22].equals(mrstDtl.bkGetString("SD6ID")) ;
			}
			if (!bSame){
				avGrp[22] = mrstDtl.bkGetString("SD6ID");
			}
			if (bSame) {
				bSame = avGrp[23].equals(mrstDtl.bkGetString("SD7ID")) ;
			}
			if (!bSame){
				avGrp[23] = mrstDtl.bkGetString("SD7ID");
			}
			if (bSame) {
				bSame = avGrp[24].equals(mrstDtl.bkGetString("SD8ID")) ;
			}
			if (!bSame){
				avGrp[24] = mrstDtl.bkGetString("SD8ID");
			}
			if (bSame) {
				bSame = avGrp[25].equals(mrstDtl.bkGetString("SD9ID")) ;
			}
			if (!bSame){
				avGrp[25] = mrstDtl.bkGetString("SD9ID");
			}
			if (bSame) {
				bSame = avGrp[26].equals(mrstDtl.bkGetString("SD10ID")) ;
			}
			if (!bSame){
				avGrp[26] = mrstDtl.bkGetString("SD10ID");
			}
			if (bSame) {
				bSame = avGrp[27].equals(mrstDtl.bkGetString("SD11ID")) ;
			}
			if (!bSame){
				avGrp[27] = mrstDtl.bkGetString("SD11ID");
			}
			if (bSame) {
				bSame = avGrp[28].equals(mrstDtl.bkGetString("SD12ID")) ;
			}
			if (!bSame){
				avGrp[28] = mrstDtl.bkGetString("SD12ID");
			}
			if (bSame) {
				bSame = avGrp[29].equals(mrstDtl.bkGetString("SD13ID")) ;
			}
			if (!bSame){
				avGrp[29] = mrstDtl.bkGetString("SD13ID");
			}
			if (bSame) {
				bSame = avGrp[30].equals(mrstDtl.bkGetString("SD14ID")) ;
			}
			if (!bSame){
				avGrp[30] = mrstDtl.bkGetString("SD14ID");
			}
			if (bSame) {
				bSame = avGrp[31].equals(mrstDtl.bkGetString("SD15ID")) ;
			}
			if (!bSame){
				avGrp[31] = mrstDtl.bkGetString("SD15ID");
			}
			if (bSame) {
				bSame = avGrp[32].equals(mrstDtl.bkGetString("SD16ID")) ;
			}
			if (!bSame){
				avGrp[32] = mrstDtl.bkGetString("SD16ID");
			}
			if (bSame) {
				bSame = avGrp[33].equals(mrstDtl.bkGetString("SD17ID")) ;
			}
			if (!bSame){
				avGrp[33] = mrstDtl.bkGetString("SD17ID");
			}
			if (bSame) {
				bSame = avGrp[34].equals(mrstDtl.bkGetString("SD18ID")) ;
			}
			if (!bSame){
				avGrp[34] = mrstDtl.bkGetString("SD18ID");
			}
			if (bSame) {
				bSame = avGrp[35].equals(mrstDtl.bkGetString("SD19ID")) ;
			}
			if (!bSame){
				avGrp[35] = mrstDtl.bkGetString("SD19ID");
			}
			// 合计金额 
			double dMoney = 0D;
			// Reached only when merging is enabled and every compared column matches the previous
			// row.
			if (bSame) {

				// 金额的累加
				dMoney = Double.parseDouble(StringUtil.formatNum(mrstDtl.bkGetDouble("NativeMoney"), sMoneyFormat)) + avData[0];
				mrstDtl.bkUpdateObject("NativeMoney", Double.valueOf(dMoney));

				dMoney = Double.parseDouble(StringUtil.formatNum(mrstDtl.bkGetDouble("ForeignMoney"), sFMoneyFormat)) + avData[1];
				mrstDtl.bkUpdateObject("ForeignMoney", Double.valueOf(dMoney));

				// Both uncontra amounts follow the merged foreign amount.
				mrstDtl.bkUpdateObject("UnContraMoney", Double.valueOf(dMoney));
				mrstDtl.bkUpdateObject("BankUnContraForeignMoney", Double.valueOf(dMoney));

				// 数量
				dMoney = Double.parseDouble(StringUtil.formatNum(mrstDtl.bkGetDouble("Amount"), sAmountFormat)) + avData[2];
				mrstDtl.bkUpdateObject("Amount", Double.valueOf(dMoney));

				// 摘要累加
				if (IsMergeResume) {
					sResume = ("," + sResume + ",").startsWith("," + mrstDtl.bkGetString("Resume") + ",") ? sResume
							: sResume + "," + mrstDtl.bkGetString("Resume");
					if (sResume.length() > resumeMaxLength) {
						sResume = sResume.substring(0, resumeMaxLength);
					}
					mrstDtl.bkUpdateObject("Resume", sResume);
				}
				// 删除上一行
				mrstDtl.bkPrevious();
				mrstDtl.bkDeleteRow();
				mrstDtl.bkNext();
			}

			// 金额精度处理
			dMoney = Double.parseDouble(StringUtil.formatNum(mrstDtl.bkGetDouble("NativeMoney"), sMoneyFormat));
			mrstDtl.bkUpdateObject("NativeMoney", Double.valueOf(dMoney));
			dMoney = Double.parseDouble(StringUtil.formatNum(mrstDtl.bkGetDouble("ForeignMoney"), sFMoneyFormat));
			mrstDtl.bkUpdateObject("ForeignMoney", Double.valueOf(dMoney));
			// 数量精度处理
			dMoney = Double.parseDouble(StringUtil.formatNum(mrstDtl.bkGetDouble("Amount"), sAmountFormat));
			mrstDtl.bkUpdateObject("Amount", Double.valueOf(dMoney));
			// 取某些列的数据缓存,以便下次判断是否合计
			avData[0] = mrstDtl.bkGetDouble("NativeMoney");
			avData[1] = mrstDtl.bkGetDouble("ForeignMoney");
			avData[2] = mrstDtl.bkGetDouble("Amount");
			sResume = mrstDtl.bkGetString("Resume");
			mrstDtl.bkNext();
		}
		// 删除金额、数量都是零的分录
		mrstDtl.bkFirst();
		while (!mrstDtl.bkIsAfterLast()) {
			if ((mrstDtl.bkGetDouble("NativeMoney") == 0D) && (mrstDtl.bkGetDouble("ForeignMoney") == 0D) && (mrstDtl.bkGetDouble("Amount") == 0D)) {
				mrstDtl.bkDeleteRow();
			}
			mrstDtl.bkNext();
		}
		// 排序并重新加标号
		if (isNeedOrderBy) {
			mrstDtl.bkSort("VDIRECTION desc");
		} else {
			mrstDtl.bkSort(FLD_ROWNO);
		}

		// 行号
		int lNumber = 0;
		mrstDtl.bkFirst();
		while (!mrstDtl.bkIsAfterLast()) {
			lNumber = lNumber + 1;
			mrstDtl.bkUpdateObject(FLD_ROWNO, Integer.valueOf(lNumber));
			mrstDtl.bkNext();
		}

	}
	
	
	// 准备凭证表头字段
	public void pGenVoucherHeadData(BillViewer oUIDoc, RefParameter<BKRowSet> rstVchType) throws Throwable
	{
		String sDate = mrstModelHead.bkGetString("VoucherDate");
		if (sDate.startsWith("=")) {

			sDate = VariantConvertor.toString(oUIDoc.evaluateUIExp(sDate.substring(1)));

		} else if (!StringUtil.isDate(sDate)) {

			sDate = VariantConvertor.toString(oUIDoc.getBillDoc().GetFieldValueByKey("BillDate"));

		}

		// Rejects the date when the ledger's current period ID is greater than the period of the
		// voucher date, which the message treats as a closed period.
		if (VariantConvertor.toBoolean(oUIDoc.evaluateUIExp("ERAF_GetSysInfo({CurrentPeriodId})>ERAF_GetPeriodIDByDate({"
				+ sDate + "})"))) {

			throw new BKError(12345, null,App.t("凭证日期所在的总账会计期已封帐，生成失败"));

		}
		Timestamp dDate = new Timestamp (VariantConvertor.toDate(sDate).getTime());
		// 附单据数
		String sAttachment = mrstModelHead.bkGetString("Attachment");
		if (sAttachment.startsWith("=")) {
			sAttachment = VariantConvertor.toString(oUIDoc.evaluateUIExp(sAttachment.substring(1)));
		} 
		else {
			if (!StringUtil.isNumeric(sAttachment))
			{
				sAttachment = "0";
			}
		}
		// An expression that yields non-integer text makes parseInt throw here, failing this bill.
		int lAttachment = Integer.parseInt(sAttachment);
		//添加头表数据
		if (mrstHead.bkSize() == 0) 
		{
			Env env = App.getEnv(oUIDoc);
			
			mrstHead.bkInsertRow();
			mrstHead.bkUpdateObject(FLD_CORPID,Integer.valueOf(env.getCorpID())); // 公司Id
			mrstHead.bkUpdateObject(FLD_ISRVSVOUCHER,Integer.valueOf(VariantConvertor.toInt(Integer.valueOf(mrstModelHead.bkGetInt("IsRvsVoucher"))))); // 是否冲销凭证
			int lVchTypeID = VariantConvertor.toInt(mrstModelHead.bkGetInt("VoucherTypeID"));
			// Runs only when the head row is created; it sets mbZZMode and fills rstVchType, so
			// appended bills keep the first bill's voucher type.
			pGetVchTypeMode(lVchTypeID, rstVchType);
			mrstHead.bkUpdateObject(FLD_VOUCHERTYPEID,Integer.valueOf(lVchTypeID)); //凭证模板里的凭证类别
			mrstHead.bkUpdateObject(FLD_BILLDATE,dDate); // 凭证日期，来自模板日期的定义
			mrstHead.bkUpdateObject(FLD_SOURCE,Integer.valueOf(2)); // 单据来源
			mrstHead.bkUpdateObject(FLD_ATTACHMENT,Integer.valueOf(lAttachment)); // 附单据数
			mrstHead.bkUpdateObject(FLD_STATUS,Integer.valueOf(0)); // 凭证状态
		}
		else
		{
			Date dOldDate = mrstHead.bkGetDate(FLD_BILLDATE);
			// The head keeps the latest date across merged bills: an existing date of the 3rd and
			// a new date of the 5th gives the 5th, while an earlier date leaves it unchanged.
			if (dDate.after(dOldDate))
					mrstHead.bkUpdateObject(FLD_BILLDATE,dDate); // 凭证日期取较晚的日期
			// 附单据数的累加处理
			String sAttach = mrstModelHead.bkGetString(FLD_ATTACHMENT); // 凭证模板附单据数的定义
			// substring(1) drops the leading "=" and the comparison ignores case, so
			// "=getattachmentforbill()" matches too. Only such a template sums the counts of
			// merged bills; any other setting keeps the first bill's count.
			if (((sAttach.length() > 0) && (sAttach.substring(1).toLowerCase().equals("GetAttachmentForBill()".toLowerCase()))))
			{
				int lAttach = mrstHead.bkGetInt(FLD_ATTACHMENT)+ lAttachment;
				mrstHead.bkUpdateObject(FLD_ATTACHMENT,Integer.valueOf(lAttach));
			}
		}	
	}
	

	// 准备凭证明细表字段
	// 分录数据来自单据表头或单据分录表
	private void pGenVoucherDtlData(BillViewer oUIDoc,boolean bFirstGen) throws Throwable
	{
		boolean bNeedChange = false;
		int lOldActiveGrid = -1;
		int lOldActiveRow = -1;
		try
		{
			if (oUIDoc.getActiveGrid() != -1)
			{
				bNeedChange = true;
			}
			if (bNeedChange)
			{
				lOldActiveGrid = oUIDoc.getActiveGrid();
				lOldActiveRow = oUIDoc.getActiveRow();
			}
			// 取分录所在的表
			BillMetaLinkedTable oMetaTable = oUIDoc.getMetaTable();
			// At least two template rows are required, one per side of the voucher.
			if (mrstModelDtl.bkSize() < 2) {

				throw new BKError(12345,null, App.t("凭证模板的信息不完整，至少要定义两条分录"));

			}

			boolean blnFirst = true;
			mrstModelDtl.bkFirst();
			while (!mrstModelDtl.bkIsAfterLast()) {

				if (mrstModelDtl.bkGetInt("FromHead") != 1) {

					// 收付格式的凭证第一条分录数据来源不可以从单据分录中取
					if ((bFirstGen && blnFirst) && (!mbZZMode)) {

						throw new BKError(12345,null,App.t("收付格式的凭证第一条分录数据来源只能从单据头上取"));

					}
					String sFldKey = "";
					// The table is found from the field named in the credit expression, or in the
					// debit expression when the credit entry is not an expression.
					String sKey = mrstModelDtl.bkGetString("MoneyC");
					if (sKey.startsWith("=")) 
					{
						sFldKey = sKey.substring(1);
					} 
					else 
					{
						sKey = mrstModelDtl.bkGetString("MoneyD");
						if (sKey.startsWith("=")) {
							sFldKey = sKey.substring(1);
						}
					}
					// Falls back to the template head's TableIndex when neither amount expression
					// names a field of the bill.
					int lTableIndex = mrstModelHead.bkGetInt("TableIndex");
					if (sFldKey != "" && oMetaTable.MetaFields.exists(sFldKey)) {
						lTableIndex = oMetaTable.MetaFields.Item(sFldKey).getDBLocation();
					}
					// 从分录表取数，循环行
					for (int i = 0; i < oMetaTable.GetGridCount(); i++) {
						if ((oMetaTable.getUIGrid(i).TableIndex == lTableIndex)
								|| (oMetaTable.getUIGrid(i).ExpandTblIndex == lTableIndex)) {
							// 激活当前Grid
							oUIDoc.setActiveGrid(i);
							break;
						}
					}
					oUIDoc.getBillDoc().setTableIndex(lTableIndex);
					// Each bookmark becomes the current row in turn, and one voucher row is built
					// per bookmark; the active row is moved only when a grid was active at the
					// start, shifted by one from the bookmark's index.
					Vector<BKBookmark> aBkmk = oUIDoc.getBillDoc().getAllBkmkByTableIndex(lTableIndex, false,false);
					for (int i = 0; i < aBkmk.size(); i++) {
						oUIDoc.getBillDoc().setBookmark(lTableIndex, aBkmk.get(i));
						if (bNeedChange) {
							oUIDoc.setActiveRow(aBkmk.get(i).getI() + 1);
						}
						pGenVchOneDtl(mrstModelDtl, oUIDoc, false);
					}
				} else // 表头取数，一次性
				{
					// Zero amounts are allowed only for the first template row on the first
					// generation of a receipt or payment voucher, since that row's amounts are
					// filled later by pHandelWithInOutModeVchType.
					pGenVchOneDtl(mrstModelDtl, oUIDoc, ((blnFirst && bFirstGen) && (!mbZZMode)));
				}
				// Cleared after the first template row whatever its source, so the first-row rules
				// apply to that row only.
				blnFirst = false;
				mrstModelDtl.bkNext();
			}
		}
		catch (Throwable e)
		{
			throw new BKError(12345,null, e.getMessage());
		}
		finally
		{
			// Restores the grid and row the caller had, even when generation failed.
			if (bNeedChange)
			{
				oUIDoc.setActiveGrid(lOldActiveGrid);
				oUIDoc.setActiveRow(lOldActiveRow);
			}
		}
	}
	

	// 获取科目处设置，注意科目的辅助核算项可能没有启用
	private String getAnaSetting(Env env, int curID) {
		IDictionary oDic = BKDictionarys.INSTANCE
				.getDictionaryInstance(env, "Account");

		oDic.setID(curID);
		String sTmp = "";
		sTmp = String.valueOf(oDic.getFieldValue(curID,"IsMaterial"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsWarehouse"));
		sTmp = sTmp+ String.valueOf(oDic.getFieldValue(curID,"IsEmployee"));
		sTmp = sTmp+ String.valueOf(oDic.getFieldValue(curID,"IsDealer"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsDepartment"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsItem"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD0"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD1"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD2"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD3"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD4"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD5"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD6"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD7"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD8"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD9"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD10"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD11"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD12"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD13"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD14"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD15"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD16"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD17"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD18"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsSD19"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsAmount"));
		sTmp = sTmp + String.valueOf(oDic.getFieldValue(curID,"IsBizCode"));
		sTmp = sTmp+ String.valueOf(oDic.getFieldValue(curID,"UsingForeignCurrency"));

		return sTmp;
	}
	
	// 准备凭证明细表某一条分录的字段
	private void pGenVchOneDtl(BKRowSet rsVchDtl, BillViewer oUIDoc,boolean bZeroMoneyAllow) throws Throwable
	{		
		Env env = App.getEnv(oUIDoc);
		String sTmp = "";
		int lMoneyDec;
		String sMoneyFormat;
		if (oUIDoc.getBillDoc().getMetaTable().MetaFields.exists("CostMoney"))
		{
			lMoneyDec = oUIDoc.getBillDoc().getMetaTable().MetaFields.Item("CostMoney").DecScale;
		}
		else {
			lMoneyDec = 2;
		}
		if (lMoneyDec <= 0)
		{
			sMoneyFormat = "#0";
		}
		else
		{
			sMoneyFormat = "#0." + StringUtil.string(lMoneyDec, "0");
		}
		// 凭证金额 贷Exp 
		double cMoneyC = 0D;
		sTmp = rsVchDtl.bkGetString("MoneyC");
		if (sTmp.startsWith("=")) {
			cMoneyC = VariantConvertor.toDouble(oUIDoc.evaluateUIExp(sTmp.substring(1)));
		} else if (!StringUtil.isNumeric(sTmp)) {
			cMoneyC = 0D;
		} else {
			cMoneyC = VariantConvertor.toDouble(sTmp);
		}
		sTmp = rsVchDtl.bkGetString("MoneyD");
		// 凭证金额 借Exp 

		double cMoneyD;
		if (sTmp.startsWith("=")) {
			cMoneyD = VariantConvertor.toDouble(oUIDoc.evaluateUIExp(sTmp.substring(1)));
		} else if (!StringUtil.isNumeric(sTmp)) {
			cMoneyD = 0D;
		} else {
			cMoneyD = VariantConvertor.toDouble(sTmp);
		}
		// 凭证金额
		double cMoney;

		// 金额参数检查 
		if ((cMoneyC == 0D) && (cMoneyD == 0D)) {
			// 金额为零时，凭证分录是否需要生成
			if (!bZeroMoneyAllow) {
				return;
			} else {
				cMoney = 0D;
			}
		} else if ((cMoneyC != 0D) && (cMoneyD != 0D)) {
			throw new BKError(12345,null,App.t("模板设置错误，同一分录借贷不能同时存在金额"));
		} else {
			cMoney = cMoneyD == 0D ? cMoneyC : cMoneyD;
		}
		cMoney = Double.parseDouble(StringUtil.formatNum(Double.valueOf(cMoney), sMoneyFormat));

		// 添加一行 
		mrstDtl.bkInsertRow();
		// A non-zero debit gives 1; otherwise -1, which also covers allowed zero-amount rows.
		mrstDtl.bkUpdateObject(FLD_VDIRECTION, Integer.valueOf(cMoneyD == 0D ? -1 : 1));
		mrstDtl.bkUpdateObject(FLD_NATIVEMONEY, Double.valueOf(cMoney));

		// 会计科目
		sTmp = rsVchDtl.bkGetString("AccountID");
		int lAccountId = -1;
		// An expression must yield integer text for parseInt; a literal is read as "code;name" and
		// looked up in the ACCOUNT dictionary, which throws when the code is empty or unknown.
		if (sTmp.startsWith("=")) {
			lAccountId = Integer
					.parseInt(VariantConvertor.toString(oUIDoc.evaluateUIExp(sTmp.substring(1))));
		} else {
			// EmptyCheck：科目在后面还有判断一次
			lAccountId = pGetDictionaryID(sTmp, "ACCOUNT", true, "科目", true,env);
		}
		if (lAccountId <= 0) {
			String sMsg = "";
			if (oUIDoc.getBillDoc().getMetaTable().MetaFields.exists("NO")) {
				sMsg = "单据编号：" + oUIDoc.getValue("NO").toString() + ",";
			}
			throw new BKError(12345,null,sMsg + sTmp
					+ "不能取到所对应的科目,请检查！");

		} else {
			mrstDtl.bkUpdateObject(FLD_ACCOUNTID, Integer.valueOf(lAccountId));
		}

		// 取科目的设置
		mrstAccountAna = null;
		boolean bRead = false;
		//获得当前分录的科目辅助核算设置
		String sAnaSetting = getAnaSetting(env, mrstDtl.bkGetInt("AccountID"));
		// An empty setting is replaced by a string of zeros, so every analysis item is treated as
		// disabled.
		if (sAnaSetting.length() == 0) {
			sAnaSetting = "00000000000000000000000000000";
		}

		// 材料        [ 0]   1 是 0 否
		if (sAnaSetting.subSequence(0, 1).equals("1")) {
			// 先从模板上取
			sTmp = rsVchDtl.bkGetString("MaterialId");
			if (sTmp.startsWith("=")) {
				mrstDtl.bkUpdateObject(FLD_MATERIALID,
						Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));
			} else if (sTmp.length() == 0) // 取科目的默认值
			{
				mrstDtl.bkUpdateObject(FLD_MATERIALID, Integer.valueOf(GetAnaByAccountID(mrstDtl
						.bkGetInt(FLD_ACCOUNTID), 3, bRead)));
				bRead = true;
			} else {
				mrstDtl.bkUpdateObject(FLD_MATERIALID, Integer
						.valueOf(Integer.parseInt(sTmp)));
			}
		} else {
			mrstDtl.bkUpdateObject(FLD_MATERIALID, Integer.valueOf(-1));
		}
		
		// 仓库        [ 1]   1 是 0 否
		if (sAnaSetting.subSequence(1, 2).equals("1")) {
			sTmp = rsVchDtl.bkGetString("WareHouseId");
			if (sTmp.startsWith("=")) {
				mrstDtl.bkUpdateObject(FLD_WAREHOUSEID,
						Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));
			} else if (sTmp.length() == 0) // 取科目的默认值
			{
				// Code 4 selects the WarehouseId column of the account's analysis rows.
				mrstDtl.bkUpdateObject(FLD_WAREHOUSEID, Integer.valueOf(GetAnaByAccountID(mrstDtl
						.bkGetInt(FLD_ACCOUNTID), 4, bRead)));
				bRead = true;
			} else {
				mrstDtl.bkUpdateObject(FLD_WAREHOUSEID, Integer.valueOf(Integer.parseInt(sTmp)));
			}
		} else {
			mrstDtl.bkUpdateObject(FLD_WAREHOUSEID, Integer.valueOf(-1));
		}

		// 职员        [ 2]   1 是 0 否
		if (sAnaSetting.subSequence(2, 3).equals("1")) {
			sTmp = rsVchDtl.bkGetString("EmployeeId");
			if (sTmp.startsWith("=")) {
				mrstDtl.bkUpdateObject(FLD_EMPLOYEEID,
						Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));
			} else if (sTmp.length() == 0) // 取科目的默认值
			{
				// Code 6 selects EmployeeID.
				mrstDtl.bkUpdateObject(FLD_EMPLOYEEID, Integer.valueOf(GetAnaByAccountID(mrstDtl
						.bkGetInt(FLD_ACCOUNTID), 6, bRead)));
				bRead = true;
			} else {
				mrstDtl.bkUpdateObject(FLD_EMPLOYEEID, Integer.valueOf(Integer.parseInt(sTmp)));
			}
		} else {
			mrstDtl.bkUpdateObject(FLD_EMPLOYEEID, Integer.valueOf(-1));
		}

		// 往来单位    [ 3]   1 是 0 否
		if (sAnaSetting.subSequence(3, 4).equals("1")) {
			sTmp = rsVchDtl.bkGetString("DealerId");
			if (sTmp.startsWith("=")) {
				mrstDtl.bkUpdateObject(FLD_DEALERID,
						Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));
			} else if (sTmp.length() == 0) {
				// 取科目的默认值
				mrstDtl.bkUpdateObject(FLD_DEALERID, Integer.valueOf(GetAnaByAccountID(mrstDtl
						.bkGetInt(FLD_ACCOUNTID), 1, bRead)));
				bRead = true;
			} else {
				mrstDtl.bkUpdateObject(FLD_DEALERID, Integer.valueOf(Integer.parseInt(sTmp)));
			}
		} else {
			mrstDtl.bkUpdateObject(FLD_DEALERID, Integer.valueOf(-1));
		}

		// 部门         [ 4]   1 是 0 否
		if (sAnaSetting.subSequence(4, 5).equals("1")) {
			sTmp = rsVchDtl.bkGetString("DepartmentId");
			if (sTmp.startsWith("=")) {
				mrstDtl.bkUpdateObject(FLD_DEPARTMENTID,
						Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));
			} else if (sTmp.length() == 0) {
				// 取科目的默认值
				mrstDtl.bkUpdateObject(FLD_DEPARTMENTID, Integer.valueOf(GetAnaByAccountID(mrstDtl
						.bkGetInt(FLD_ACCOUNTID), 5, bRead)));
				bRead = true;
			} else {
				mrstDtl.bkUpdateObject(FLD_DEPARTMENTID, Integer.valueOf(Integer.parseInt(sTmp)));
			}
		} else {
			mrstDtl.bkUpdateObject(FLD_DEPARTMENTID, Integer.valueOf(-1));
		}
		
		// 项目         [ 5]  1 是 0 否
		if (sAnaSetting.subSequence(5, 6).equals("1")) {
			sTmp = rsVchDtl.bkGetString("ItemID");
			if (sTmp.startsWith("=")) {
				mrstDtl.bkUpdateObject(FLD_ITEMID,
						Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));
			} else if (sTmp.length() == 0) {
				// 取科目的默认值
				mrstDtl.bkUpdateObject(FLD_ITEMID, Integer.valueOf(GetAnaByAccountID(mrstDtl
						.bkGetInt(FLD_ACCOUNTID), 2, bRead)));
				bRead = true;
			} else {
				mrstDtl.bkUpdateObject(FLD_ITEMID, Integer.valueOf(Integer.parseInt(sTmp)));
			}
		} else {
			mrstDtl.bkUpdateObject(FLD_ITEMID, Integer.valueOf(-1));
		}
		
		// 20个自定义核算项[6]-[25] 
		int[] AnaID = { 10001, 10002, 10003, 10004, 10005, 10101, 10102,
				10103, 10104, 10105, 10501, 10502, 10503, 10504, 10505, 10506,
				10507, 10508, 10509, 10510 };

		for (int i = 0; i < 20; i++) {
			// Custom item i uses flag position i + 6 and the column name "SD" + i + "Id".
			if (StringUtil.mid(sAnaSetting, i + 6, 1).equals("1")) {
				// 先从模板上取
				sTmp = rsVchDtl.bkGetString("SD" + i + "Id");
				if (sTmp.startsWith("=")) {
					mrstDtl.bkUpdateObject("SD" + i + "Id", Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));
				} else if (sTmp.length() == 0) {
					// 取科目的默认值
					mrstDtl.bkUpdateObject("SD" + i + "Id", Integer.valueOf(GetAnaByAccountID(mrstDtl
							.bkGetInt(FLD_ACCOUNTID), AnaID[i], bRead)));
					bRead = true;
				} else {
					mrstDtl.bkUpdateObject("SD" + i + "Id", Integer.valueOf(Integer.parseInt(sTmp)));
				}
			} else {
				mrstDtl.bkUpdateObject("SD" + i + "Id", Integer.valueOf(-1));
			}
		}
		
		// 数量核算
		if (sAnaSetting.subSequence(26, 27).equals("1")) {
			double cAmount = 0d;
			sTmp = rsVchDtl.bkGetString("Amount");
			if (sTmp.startsWith("=")) {

				cAmount = VariantConvertor.toDouble(oUIDoc.evaluateUIExp(sTmp.substring(1)));

			} else if (StringUtil.isNumeric(sTmp)) {
				cAmount = Double.parseDouble(sTmp);
			} 

			mrstDtl.bkUpdateObject(FLD_AMOUNT, Double.valueOf(cAmount));

			double cCurrency = 0d;
			sTmp = rsVchDtl.bkGetString("Price");
			if (sTmp.startsWith("=")) {

				cCurrency = VariantConvertor.toDouble(oUIDoc.evaluateUIExp(sTmp.substring(1)));

			} else if (StringUtil.isNumeric(sTmp)) {

				cCurrency = Double.parseDouble(sTmp);
			}

			mrstDtl.bkUpdateObject(FLD_PRICE, Double.valueOf(cCurrency));

		} else {
			mrstDtl.bkUpdateObject(FLD_AMOUNT, Integer.valueOf(0));
			mrstDtl.bkUpdateObject(FLD_PRICE, Integer.valueOf(0));
		}
		
		// 业务代码
		if (sAnaSetting.subSequence(27, 28).equals("1")) {
			sTmp = rsVchDtl.bkGetString("BizCode");
			if (sTmp.startsWith("=")) {

				mrstDtl.bkUpdateObject(FLD_BIZCODE, VariantConvertor.toString(oUIDoc.evaluateUIExp(sTmp.substring(1))));

			} else {

				mrstDtl.bkUpdateObject(FLD_BIZCODE, sTmp);
			}

		} else {

			mrstDtl.bkUpdateObject(FLD_BIZCODE, "");
		}
		//币种、外币、汇率
		int lHomeCurrencyID = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(CurrentCurrencyID)"));
		//是否启用外币核算
		if (sAnaSetting.subSequence(28, 29).equals("1")) {
			//取模板上设置的币种
			sTmp = rsVchDtl.bkGetString("CurrencyId");
			int lCurrencyID;
			// An empty currency entry means the home currency.
			if (sTmp.length() == 0) {
				lCurrencyID = lHomeCurrencyID;
			} else if ((sTmp.startsWith("="))) {
				lCurrencyID = VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)));
			} else {
				lCurrencyID = Integer.parseInt(sTmp);
			}
			mrstDtl.bkUpdateObject(FLD_CURRENCYID, Integer.valueOf(lCurrencyID));
			// 判断币种，给外币金额和汇率字段赋值
			if (lCurrencyID == lHomeCurrencyID) {
				//本位币时汇率为1，外币金额与本币金额一致
				mrstDtl.bkUpdateObject(FLD_EXCHANGERATE, Integer.valueOf(1));
				mrstDtl.bkUpdateObject(FLD_FOREIGNMONEY, Double.valueOf(cMoney));
				mrstDtl.bkUpdateObject(FLD_UNCONTRAMONEY, Double.valueOf(cMoney));
				mrstDtl.bkUpdateObject(FLD_BANKUNCONTRAFOREIGNMONEY, Double.valueOf(cMoney));
			} else {
				//外币时汇率和外币金额取模板上的定义
				sTmp = rsVchDtl.bkGetString(FLD_EXCHANGERATE);
				if (sTmp.startsWith("=")) {
					mrstDtl.bkUpdateObject(FLD_EXCHANGERATE, VariantConvertor.toDouble(oUIDoc.evaluateUIExp(sTmp.substring(1))));
				} else {
					if (!StringUtil.isNumeric(sTmp)) {
						throw new BKError(12345,null,App.t("凭证模板里的汇率定义不正确"));
					}
					mrstDtl.bkUpdateObject(FLD_EXCHANGERATE, Double.valueOf(Double.parseDouble(sTmp))); 
				}
				sTmp = rsVchDtl.bkGetString(FLD_FOREIGNMONEY);
				if (sTmp.startsWith("=")) {
					double dForeign = VariantConvertor.toDouble(oUIDoc.evaluateUIExp(sTmp.substring(1)));
					mrstDtl.bkUpdateObject(FLD_FOREIGNMONEY,Double.valueOf(Double.parseDouble(StringUtil.formatNum(Double.valueOf(dForeign), sMoneyFormat))));
					mrstDtl.bkUpdateObject(FLD_UNCONTRAMONEY,Double.valueOf(Double.parseDouble(StringUtil.formatNum(Double.valueOf(dForeign), sMoneyFormat))));
					mrstDtl.bkUpdateObject(FLD_BANKUNCONTRAFOREIGNMONEY,Double.valueOf(Double.parseDouble(StringUtil.formatNum(Double.valueOf(dForeign), sMoneyFormat))));
				} else {
					if (!StringUtil.isNumeric(sTmp)) {
						throw new BKError(12345,null ,App.t("凭证模板里的外币金额定义不正确"));
						
					}

					mrstDtl.bkUpdateObject(FLD_FOREIGNMONEY,Double.valueOf(Double.parseDouble(StringUtil.formatNum(Double.valueOf(Double.parseDouble(sTmp)),sMoneyFormat)))); 
					mrstDtl.bkUpdateObject(FLD_UNCONTRAMONEY,Double.valueOf(Double.parseDouble(StringUtil.formatNum(Double.valueOf(Double.parseDouble(sTmp)), sMoneyFormat)))); 
					mrstDtl.bkUpdateObject(FLD_BANKUNCONTRAFOREIGNMONEY,Double.valueOf(Double.parseDouble(StringUtil.formatNum(Double.valueOf(Double.parseDouble(sTmp)),sMoneyFormat)))); 
				}
			}
		} else {
			// Without foreign currency tracking, the row uses the home currency at rate 1 with
			// foreign amounts copied from the rounded native amount.
			mrstDtl.bkUpdateObject(FLD_CURRENCYID, Integer.valueOf(lHomeCurrencyID));
			mrstDtl.bkUpdateObject(FLD_FOREIGNMONEY, Double.valueOf(mrstDtl.bkGetDouble(FLD_NATIVEMONEY)));
			mrstDtl.bkUpdateObject(FLD_UNCONTRAMONEY, Double.valueOf(mrstDtl.bkGetDouble(FLD_NATIVEMONEY)));
			mrstDtl.bkUpdateObject(FLD_BANKUNCONTRAFOREIGNMONEY, Double.valueOf(mrstDtl .bkGetDouble(FLD_NATIVEMONEY)));
			mrstDtl.bkUpdateObject(FLD_EXCHANGERATE, Integer.valueOf(1));
		}
		// 摘要
		sTmp = rsVchDtl.bkGetString(FLD_RESUME);
		if (sTmp.startsWith("=")) {

			mrstDtl.bkUpdateObject(FLD_RESUME, VariantConvertor.toString(oUIDoc.evaluateUIExp(sTmp.substring(1))));

		} else if (sTmp.length() == 0) {
			// 摘要为空时取单据的标题
			mrstDtl.bkUpdateObject(FLD_RESUME, oUIDoc.getBillDoc().getMetaTable().Caption);

		} else {

			mrstDtl.bkUpdateObject(FLD_RESUME, sTmp);
		}
		// 现金流量项目
		sTmp = rsVchDtl.bkGetString(FLD_CASHITEMID);
		if (sTmp.startsWith("=")) {

			mrstDtl.bkUpdateObject(FLD_CASHITEMID,Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));

		} else if (sTmp.length() == 0) {

			mrstDtl.bkUpdateObject(FLD_CASHITEMID, Integer.valueOf(-1));

		} else {

			mrstDtl.bkUpdateObject(FLD_CASHITEMID, Integer.valueOf(Integer.parseInt(sTmp)));
		}
		// 结算方式
		sTmp = rsVchDtl.bkGetString("SettleModeId");
		if (sTmp.startsWith("=")) {

			mrstDtl.bkUpdateObject(FLD_SETTLEMODEID,
					Integer.valueOf(VariantConvertor.toInt(oUIDoc.evaluateUIExp(sTmp.substring(1)))));

		} else if (sTmp.length() == 0) {

			mrstDtl.bkUpdateObject(FLD_SETTLEMODEID, Integer.valueOf(-1));

		} else {

			mrstDtl.bkUpdateObject(FLD_SETTLEMODEID, Integer.valueOf(Integer.parseInt(sTmp)));

		}
		
		
		// 行号
		miRowNo+=1;
		mrstDtl.bkUpdateObject(FLD_ROWNO, Integer.valueOf(miRowNo));
	}	
	// 取凭证类别模式
	private void pGetVchTypeMode(int lVchTypeID, RefParameter<BKRowSet> rstVchType) throws Throwable
	{
		if (rstVchType.getValue() == null) {			
			// 取类别的信息
			Request request = new ERARequest("ERAMidBiz2Vch_MBillData", "GetVchType");
			request.addReturnObject();
			request.request();
			rstVchType.setValue((BKRowSet)request.getReturnValue());
		}
		rstVchType.getValue().setFilter("id=" + lVchTypeID);
		if (rstVchType.getValue().bkSize() == 0) {

			throw new BKError(12345,null ,App.t("该模板的凭证类别设置不正确，请确认"));
		}
		rstVchType.getValue().bkFirst();
		// LimitMode 0 means the transfer format; any other value makes the voucher a receipt or
		// payment voucher that gets balanced before saving.
		mbZZMode = (rstVchType.getValue().bkGetInt("LimitMode") == 0);		
	}
	
	
	// 在保存前进行的动作
	// 删除金额、数量都为0的分录
	private void BeforeSave() throws Throwable
	{
		mrstDtl.bkFirst();
		while (!mrstDtl.bkIsAfterLast())
		{
			if ((mrstDtl.bkGetDouble("NativeMoney") == 0D) && (mrstDtl.bkGetDouble("ForeignMoney") == 0D) && (mrstDtl.bkGetDouble("Amount") == 0D))						 
			{
				mrstDtl.bkDeleteRow();
			}

			mrstDtl.bkNext();
		}		
	}
	
	
	// 进行其他业务处理
	private void pDataProcess(BillViewer oUIDoc) throws Throwable
	{
		Env env = App.getEnv(oUIDoc);
		int lUserID = env.getOperatorID();  
		Timestamp mTimeStamp = DateUtil.getCurrTime();

		// 头
		// 制单人为当前操作员
		mrstHead.bkUpdateObject(FLD_MAKERID, Integer.valueOf(lUserID));
		// 审核人、复核人默认为无人
		mrstHead.bkUpdateObject(FLD_AUDITORID, Integer.valueOf(-1));
		mrstHead.bkUpdateObject(FLD_CHECKERID, Integer.valueOf(-1));
		//制单日期、编辑日期、审核日期、复核日期
		mrstHead.bkUpdateObject(FLD_MAKEDATE, mTimeStamp);
		mrstHead.bkUpdateObject(FLD_EDITDATE, mTimeStamp);
		mrstHead.bkUpdateObject(FLD_AUDITDATE, mTimeStamp);
		mrstHead.bkUpdateObject(FLD_CHECKDATE, mTimeStamp);
		// 业务主管
		mrstHead.bkUpdateObject(FLD_MANAGERID, oUIDoc.evaluateUIExp("ERAF_GetSysInfo({ManagerId})"));
		// 总账会计期
		mrstHead.bkUpdateObject(FLD_PERIODID, Integer.valueOf(ModPeriod.getInstance(env).GetPeriodIdByDate(mrstHead.bkGetDate(FLD_BILLDATE))));

	}
	// 判断单据数据是否能够满足条件
	private boolean pConditionCheck(BKRowSet rstCondition, BillViewer oUIDoc) throws Throwable
	{
		int lBillTypeID;
		//获取单据的业务类别
		if (oUIDoc.getBillDoc().getMetaTable().MetaFields.exists("BillTypeID")) {

			lBillTypeID = VariantConvertor.toInt(oUIDoc.getBillDoc().GetFieldValueByKey("BillTypeID"));

		} else {

			lBillTypeID = oUIDoc.getBillDoc().getMetaTable().Key2ID;

		}
		//判断凭证模板和该单据所属类别一致与否
		boolean bOK = false;
		bOK = (rstCondition.bkGetInt("BillTypeID") == lBillTypeID);
		if (!bOK) {
			return false;
		}
		//判断凭证模板设置里面的过滤条件对应该单据一致与否
		String sCond = rstCondition.bkGetString("Conditions");
		if (StringUtil.isBlankOrNull(sCond))
		{
			return true;
		} 
		else 
		{
			return VariantConvertor.toBoolean(oUIDoc.evaluateUIExp(sCond));
		}	
	}

	// 判断是否有同一模板的凭证已经生成	
	// lBillID: 单据的流水号
	private boolean pModelInterfaceCheck(BKRowSet rstModel, int lBillID, RefParameter<String> sInterface) throws Throwable
	{
		//独占接口
		sInterface.setValue("");
		if (rstModel.bkGetInt("IsMonopolize") == 1) {

			sInterface.setValue("ERAMidBiz2Vch.MVchMonopolize");

		}

		//排他接口
		if (rstModel.bkGetInt("IsExclusive") == 1) {

			sInterface.setValue(sInterface.getValue() + ";" + "ERAMidBiz2Vch.MVchExclusive");

		}

		//成本接口
		if (rstModel.bkGetInt("IsCost") == 1) {

			sInterface.setValue(sInterface.getValue() + ";" + "ERAMidBiz2Vch.MVchCost");

		}

		Request request = null;
		// 排斥标志分开处理
		String[] asProgID = StringUtil.splitEx(sInterface.getValue(), ";", false);
		for (int i = 0; i < asProgID.length; i++) {

			String str = asProgID[i];
			String strError = "";
			if (str.equals("ERAMidBiz2Vch.MVchMonopolize"))
			// 独占标志
			{
				request = new ERARequest("ERAMidBiz2Vch_MVchMonopolize", "Check");
				strError = "当前单据已经生成过凭证";
			} else if (str.equals("ERAMidBiz2Vch.MVchExclusive"))
			// 排他标志
			{
				request = new ERARequest("ERAMidBiz2Vch_MVchExclusive", "Check");
				strError = "当前单据在此凭证模板上已生成过凭证";
			} else if (str.equals("ERAMidBiz2Vch.MVchCost"))
			// 成本标志
			{
				request = new ERARequest("ERAMidBiz2Vch_MVchCost", "Check");
				strError = "当前单据在成本核算上已经生成过凭证";
			} else
			// 不做处理
			{
				return false;
			}
			
			// All three checks take the same parameters, so one request setup serves them.
			request.addPara(0, Integer.valueOf(lBillID)); // 单据流水号
			request.addPara(1, rstModel.bkGetString("BillTypeID"));	// 当前单据的类别
			request.addPara(2, rstModel.bkGetString("ModelKey")); // 凭证模板的类别
			request.addReturnBoolean();
			request.request();
			boolean bResult = (Boolean) request.getReturnValue();
			if (!bResult) {

				throw new BKError(12345,null ,strError);

			}

		}

		return true;
	}	
	//凭证模板下拉列表赋值
	public boolean CmbLoadVchModel(BillViewer oUIDoc, int lBillTypeID, String VchModelCtlKey) throws Throwable
	{
		int defValue = -1;
		if (oUIDoc.BFUI().exists(VchModelCtlKey))
		{	
			pClearCmb(oUIDoc, VchModelCtlKey);
			Request request = new ERARequest("ERAMidBiz2Vch_MBillData","GetVchModelByBillTypeID");
			request.addPara(0, Integer.valueOf(lBillTypeID));
			request.addReturnObject();
			request.request();
			BKRowSet rst = (BKRowSet) request.getReturnValue();
			rst.bkFirst();
			while(!rst.bkIsAfterLast())
			{
				if(rst.bkGetInt("IsDefault") == 1){
					defValue = rst.bkGetInt("BillID");
					oUIDoc.BFUI().appendCmbItem(VchModelCtlKey,String.valueOf(defValue), rst.bkGetString("ModelName"),true);
				}else{
					oUIDoc.BFUI().appendCmbItem(VchModelCtlKey,rst.bkGetString("BillID"), rst.bkGetString("ModelName"),false);
				}
				rst.bkNext();
			}
			oUIDoc.BFUI().setCmbInited(VchModelCtlKey, true);
		}
		oUIDoc.setValue(VchModelCtlKey,Integer.valueOf(Double.valueOf(defValue).intValue()));
		return true;
	}
	
	// 清空CmbItem

	private void pClearCmb(BillViewer oUIDoc, String CtlKey) throws Throwable
	{

		// Clears the list only for control types 5 and 6; other controls are left as they are.
		int lCtlType = oUIDoc.BFUI().getCtrlType(CtlKey);
		if (lCtlType == 5 || lCtlType ==6) {

			oUIDoc.BFUI().clearCmb(CtlKey);

		}

	}
	
	// 根据字典值取字典ID
	//sValue: 代码;名称
	//sItemKey: 字典项，如"Account"
	//sItemName: 字典名称
	//bEmptyCheck: 是否需要进行空值检查
	private int pGetDictionaryID(String sValue, String sItemKey, boolean bNodeTypeCheck, String sItemName,boolean bEmptyCheck, Env env) throws Throwable
	{
		String[] asTmp = { "", "" };
		String[] vTmp = StringUtil.splitEx(sValue, ";", false);
		if (vTmp.length < 2) {

			asTmp[0] = vTmp[0];

		} else {

			asTmp[0] = vTmp[0];
			asTmp[1] = vTmp[1];
		}

		//空值检查
		if (bEmptyCheck && asTmp[0].equals("")) {

			throw new BKError(12345,null,App.t("必须先定义" + sItemName));

		}
		//根据sItemKey，获取字典
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);

		//根据字典的编码定位，返回值大于0为已找到，否则表示未找到
		int lID = dic.locate(asTmp[0], "Code", null, EnumItemMatchMask.eimmAll);
		if (lID <= 0) {

			throw new BKError(12345, null,App.t("不存在") + sItemName + ",代码: "+ asTmp[0]
					+ (asTmp[1].equals("") ? "" : " 名称：" + asTmp[1]));

		}

		return lID;
	
	}
	
	// 根据业务类别，获取该业务类别对应单据的头表名
	// lBillTypeID: 业务类别ID
	public String GetHTableNameByBillTypeID(int lBillTypeID) throws Throwable
	{
		Request request = new ERARequest("ERAMidBiz2Vch_MBillData", "GetVchModelByBillTypeID");
		request.addPara(0, Integer.valueOf(lBillTypeID));
		request.addReturnObject();
		request.request();
		BKRowSet rst = (BKRowSet) request.getReturnValue();
		String sBillTypeKeyID = "";
		String sBillTypeKey = "";
		if (rst.bkSize() > 0) {

			sBillTypeKeyID = rst.bkGetString("BillTypeKey");
			sBillTypeKey = BillKey2ID.getBillKeyByID( Integer.parseInt(sBillTypeKeyID));

			BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable(sBillTypeKey));
			return oNewDoc.getMetaTable().HeadTableName();
			
		} else {

			throw new BKError(12345, null, App.t("找不到该类型的头表定义，请确认是否已为该单据建立相应的凭证模板"));
		}

	}
	
	// 根据科目ID,获取该科目对应辅助核算项的ID
	//AccountID: 科目ID
	//AnaID: 辅助核算项ID
	//HasRead: 是否已经从数据库取过数据了
	public int GetAnaByAccountID(int AccountID, int AnaID, boolean HasRead) throws Throwable
	{
		if (mrstAccountAna == null && !HasRead) 
		{
			//从中间层读取科目辅助核算数据
			Request request = new ERARequest("ERAMidBiz2Vch_MBillData","GetAccountAnaByAccountID");
			request.addPara(0, Integer.valueOf(AccountID));
			request.addReturnObject();
			request.request();
			mrstAccountAna = (BKRowSet) request.getReturnValue();
		}
		// The filter is replaced on every call, so each code sees only its own rows.
		mrstAccountAna.setFilter("Ana="+Integer.toString(AnaID));
		int anaValue = -1;

		if (mrstAccountAna.bkSize() > 0)
		{
			switch(AnaID)
			{
				case 1:
					anaValue=mrstAccountAna.bkGetInt("DealerID");
					break;
				case 2:
					anaValue=mrstAccountAna.bkGetInt("ItemID");
					break;
				case 3:
					anaValue=mrstAccountAna.bkGetInt("MaterialId");
					break;
				case 4:
					anaValue=mrstAccountAna.bkGetInt("WarehouseId");
					break;
				case 5:
					anaValue=mrstAccountAna.bkGetInt("DepartmentId");
					break;
				case 6:
					anaValue=mrstAccountAna.bkGetInt("EmployeeID");
					break;
				default:
					anaValue=mrstAccountAna.bkGetInt("SDID");
					break;

			}
		}

		return anaValue;
	}
	
}
