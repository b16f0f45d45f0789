/*
 * Runs a bill operation in the middle tier. A UI operation key is resolved to an ordered list of
 * sub-operations, and each one runs against a document taken from a BillDocumentArray. The run
 * includes check rules, pre- and post-triggers and, when the operation is part of the table's
 * approval workflow, a status transition. The public MidOperation overloads parse the array from a
 * string or bytes, run MidOperation_ with the "UIOPT_KEY" context attribute set, and serialize the
 * same array back. Steps share state through the Env variables mbReserve, mCurStatus, mNextStatus
 * and m_CurOperatorKey and through the context's current bill document, so these must be set
 * before triggers, check rules and formulas read them. convertStatus writes the new workflow
 * status, stamps the operator and time fields, saves the document, then runs the migrate and
 * auto-create steps.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBillOperation;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.mid.IMidSubOperation;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

import java.util.ArrayList;
import java.util.Vector;

public class MBillOperation implements IBillOperation
{

	/**
	 * The parsed array is changed in place by the sub-operations and then saved back to a string,
	 * so the caller receives every document change made during the run.
	 */
	public static String MidOperation(MBillContext context, String sOptKey, int lSubOpt, String sBillDocArray) throws Throwable
	{
		MBillOperation$License.check_0(context);
		BillDocumentArray billDocArray = new BillDocumentArray(context.getEnv(),context.getBillMetaData(),sBillDocArray);
		MidOperation(context, sOptKey, lSubOpt, billDocArray);
		return billDocArray.saveToStr();
	}

	/**
	 * Byte-array counterpart of the string overload; the updated array is written back with
	 * SerializeUtil.writeObjectNotNull.
	 */
	public static byte[] MidOperation(MBillContext context, String sOptKey, int lSubOpt, byte[] sBillDocArray) throws Throwable
	{
		MBillOperation$License.check_1(context);
		BillDocumentArray billDocArray = new BillDocumentArray(context.getEnv(),context.getBillMetaData(),sBillDocArray);
		MidOperation(context, sOptKey, lSubOpt, billDocArray);
		return SerializeUtil.writeObjectNotNull(billDocArray);
	}
	
	/**
	 * The per-module user-count check runs only when the key contains LoadObject, LoadRptData or
	 * LoadReport, compared case-insensitively, and the context has a current document. For
	 * example, "doLoadObject" matches and "Save" does not. The module key passed is the document's
	 * meta table Key. A null key does nothing.
	 */
	private static void checkModuleUserCountInLic(MBillContext context,String sKey) throws Throwable {
		MBillOperation$License.check_2(context);
		if(sKey!=null) {
			if(sKey.toLowerCase().contains("LoadObject".toLowerCase())||
					sKey.toLowerCase().contains("LoadRptData".toLowerCase())||
					sKey.toLowerCase().contains("LoadReport".toLowerCase())) {
				BillDocument doc = context.getBillDoc();
				if(doc!=null) {
					YigoLicenseUtil.checkModuleUserCountInLic(context,doc.getMetaTable().Key);
				}
			}
		}
	}

	/**
	 * The finally block removes "UIOPT_KEY" even when a sub-operation throws, so the key does not
	 * stay on a reused context and mislead a later call.
	 */
	public static void MidOperation(MBillContext context, String sUIOptKey, int lSubOpt, BillDocumentArray billDocArray) throws Throwable
	{
		MBillOperation$License.check_2(context);
		context.setAttribute("UIOPT_KEY", sUIOptKey);
		try{
			MidOperation_(context, sUIOptKey, lSubOpt, billDocArray);
		}
		finally{
			context.removeAttribute("UIOPT_KEY");
		}

	}

	/**
	 * Sets the array on the context, resolves the UI operation and its workflow item from document
	 * 0, then walks the sub-operation keys starting at lSubOpt. Each sub-operation gets check
	 * rules, next status, pre-triggers, its operator or a status conversion, and post-triggers, in
	 * that order.
	 */
	private static void MidOperation_(MBillContext context, String sUIOptKey, int lSubOpt, BillDocumentArray billDocArray) throws Throwable
	{
		MBillOperation$License.check_0(context);
		Env env = context.getEnv();
		MBillFormula mFormula = context.getMidExp();
		context.setBillDocArray(billDocArray);
		// Text after "|" selects a configuration: "Save|cfgA" gives uiOptKey "Save" and configName
		// "cfgA". Without "|", configName stays empty.
		String[] keys = StringUtil.split(sUIOptKey, "|");
		String uiOptKey = keys[0];
		String configName = "";
		if (keys.length > 1)
		{
			configName = keys[1];
		}
		// Opt parses the key, and isReverse marks a reverse run. The value is stored in mbReserve,
		// and later steps read it back from env.
		Opt opt = new Opt(uiOptKey);
		env.setVar("mbReserve", opt.isReverse());

		// Document 0 alone decides the UI operation lookup and the workflow status, while
		// sub-operations can target other indexes. The operation collection comes from the
		// metadata chosen by configName.
		BillDocument oBillData0 = billDocArray.getDocument(0);
		BillMetaLinkedTable metaTable = oBillData0.getMetaTable();
		BillMetaData metaData = context.getBillMetaData().getMetaDataByConfigName(configName);

		BillMetaUIOpt oMetaUIOpt = metaTable.getUIOpt(opt.getOptKey());

		// An unknown UI operation key fails with BKError before any sub-operation runs.
		if (oMetaUIOpt == null)
		{
			throw new BKError(12345, null, "Key=" + uiOptKey + " 的UI操作不存在");
		}

		// Workflow handling needs all three of these: the IsInWorkFlow flag, a non-null
		// MetaWorkFlow and a non-empty StatusFieldKey. Each test runs only if the previous one
		// passed.
		boolean bOptInWorkFlow = oMetaUIOpt.IsInWorkFlow;
		BillMetaWorkFlow oMetaWorkFlow = null;
		if (bOptInWorkFlow)
		{
			oMetaWorkFlow = metaTable.MetaWorkFlow;
			bOptInWorkFlow = oMetaWorkFlow != null;
			if (bOptInWorkFlow)
				bOptInWorkFlow = oMetaWorkFlow.StatusFieldKey != null;
			if (bOptInWorkFlow)
				bOptInWorkFlow = oMetaWorkFlow.StatusFieldKey.length() != 0;
		}
		// 如果此操作被配置到该表的审批流里面
		BillMetaStatus oMetaStatus = null;
		if (bOptInWorkFlow)
		{
			// The status field of document 0 is converted to int and mapped to its status
			// metadata.
			int statusValue = VariantConvertor.toInt(oBillData0.GetFieldValueByKey(oMetaWorkFlow.StatusFieldKey));
			oMetaStatus = oMetaWorkFlow.GetStatusByValue(statusValue);
		}

		BillMetaWorkFlowItem oMetaWFItem = null;
		if (bOptInWorkFlow)
		{
			// The workflow item is found by the raw uiOptKey together with the current status key.
			// If none matches, the run continues as a non-workflow operation with mCurStatus -1. A
			// match stores uiOptKey under "UIOptKey" in the document's parameters.
			oMetaWFItem = oMetaWorkFlow.GetWFItemByKey(uiOptKey, oMetaStatus.Key);
			bOptInWorkFlow = oMetaWFItem != null;
			if (bOptInWorkFlow)
			{

				if (oBillData0.paraDictionary.exists("UIOptKey"))
					oBillData0.paraDictionary.remove("UIOptKey");
				env.setVar("mCurStatus", oMetaStatus.Value);
				oBillData0.paraDictionary.put("UIOptKey", uiOptKey);
			}
			else
			{
				env.setVar("mCurStatus", -1);
			}
		}
		else
		{
			env.setVar("mCurStatus", -1);
		}

		// Parallel arrays: asSubOptKeys[i] runs on the document at index SubOptDataIdxes[i] of
		// billDocArray.
		String[] asSubOptKeys = oMetaUIOpt.GetSubOptKeys();
		int lSubOptCount = asSubOptKeys.length;
		Integer[] SubOptDataIdxes = oMetaUIOpt.GetSubOptDataIdxes();

		// asSubOptKeys[lSubOpt] is read before the loop condition is ever tested, so lSubOpt must
		// be a valid index.
		int lSubOptIdx = lSubOpt;

		BillMetaOpt MetaOpt = null;

		BillDocument oCurrDoc = null;
		BillMetaOptCollection optCol = metaData.getOptCollection();
		// The do-while runs the starting index, then the pre-increment in the condition advances
		// it. With 3 keys and lSubOpt 1, indexes 1 and 2 run, then 3 exceeds 2 and the loop ends.
		do
		{
			Opt subOpt = new Opt(asSubOptKeys[lSubOptIdx]);
			// ItemNotNull is used for the lookup. A sub-operation marked OptInUI stops the loop
			// before it runs, and every later sub-operation is skipped as well.
			MetaOpt = optCol.ItemNotNull(subOpt.getOptKey());
			// 遇到界面操作则停止
			if (MetaOpt.OptInUI)
				break;
			env.setVar("m_CurOperatorKey", MetaOpt.Key);
			// The document is put on the context before check rules and triggers, so their
			// formulas evaluate against it. A null document skips this sub-operation, but the loop
			// still moves to the next index.
			oCurrDoc = billDocArray.getDocument(SubOptDataIdxes[lSubOptIdx]);
			context.setBillDoc(oCurrDoc);
			if (oCurrDoc != null)
			{
				checkModuleUserCountInLic(context,MetaOpt.Key);
				pCheckRules(context, mFormula, MetaOpt, (Boolean) env.getVar("mbReserve"));

				if (bOptInWorkFlow)
				{
					// The target status is stored before the pre-triggers run, so triggers and the
					// operator can read mNextStatus. Non-workflow runs store -1.
					env.setVar("mNextStatus", pNextStatus(context, oCurrDoc, oMetaWFItem, (Boolean) env.getVar("mbReserve")));
				}
				else
				{
					env.setVar("mNextStatus", -1);
				}

				MBillFormula.processPreTriggers(context, MetaOpt);
				// The "ConvertStatus" sub-operation is not loaded by reflection; it changes status
				// only when a workflow item was found. Every other sub-operation receives the key
				// from getReverseOptKey, chosen by mbReserve.
				if (!MetaOpt.Key.equals("ConvertStatus"))
				{
					DebugUtil.debug(">MidSubOpt:" + MetaOpt.Key);
					invokeMidSubOperator(context, MetaOpt.OptProgID, oCurrDoc, SubOptDataIdxes[lSubOptIdx], subOpt.getReverseOptKey((Boolean) env.getVar("mbReserve")));
				}
				else
				{
					if (oMetaWFItem != null)
					{
						convertStatus(context, oCurrDoc, oMetaWFItem, (boolean) env.getVar("mbReserve"));
					}
				}
				// 子操作执行结果异常时中断，不再继续执行
				if (oCurrDoc.ResultCode == -1)
					break;
				// Post-triggers run only when the sub-operation did not set the document's
				// ResultCode to -1.
				MBillFormula.processPostTriggers(context, MetaOpt);
			}

		}
		while (++lSubOptIdx >= 0 && lSubOptIdx <= lSubOptCount - 1);
	}

	/**
	 * String round trip for one document. Passing null for bRunCheckRules means check rules are
	 * not run.
	 */
	public static void MidSubOperation(MBillContext context, RefParameter<String> refBillDoc, String sSubOptKey) throws Throwable
	{
		MBillOperation$License.check_1(context);
		BillDocument oData = new BillDocument(context.getEnv());
		oData.loadFromStr(context.getBillMetaData(), refBillDoc.getValue());
		MidSubOperationWC(context, oData, sSubOptKey, null);
		refBillDoc.setValue(oData.saveToStr());
	}

	/**
	 * Same as the string overload, but the document is read from and written back to the
	 * IRefBillDocument holder.
	 */
	public static void MidSubOperation(MBillContext context, IRefBillDocument refBillDoc, String sSubOptKey) throws Throwable
	{
		MBillOperation$License.check_3(context);
		BillDocument oData = refBillDoc.getBillDocument(context.getEnv());
		MidSubOperationWC(context, oData, sSubOptKey, null);
		refBillDoc.setBillDocument(oData);
	}

	/**
	 * Runs one sub-operation outside a UI operation: pre-triggers, optional check rules (null
	 * counts as false), the operator with target index -1, then post-triggers. The context's
	 * previous document is swapped back in at the end.
	 */
	public static void MidSubOperationWC(MBillContext context, BillDocument oData, String sSubOptKey, Boolean bRunCheckRules) throws Throwable
	{
		MBillOperation$License.check_0(context);
		if (bRunCheckRules == null)
			bRunCheckRules = false;
		BillMetaData metaData = oData.getMetaTable().getParentMetaData();
		Opt opt = new Opt(sSubOptKey);
		BillMetaOpt oMetaOpt = (BillMetaOpt) metaData.getOptCollection().Item(opt.getOptKey());

		BillDocument oldDoc = context.getBillDoc();
		BillDocument oCurDoc = oData;
		context.setBillDoc(oCurDoc);
		MBillFormula mFormula = context.getMidExp();

		BillMetaLinkedTable oTable = oCurDoc.getMetaTable();

		if (oMetaOpt.getPreTriggers() != null && oMetaOpt.getPreTriggers().length > 0)
		{
			// For bill-type tables holding several bill IDs, triggers run once per bill. Before
			// each pass, every updatable row set is filtered to that bill.
			if (oData.getMetaTable().TableType == EBillTableType.ebttBill)
			{
				// Tables are numbered from 1, and the list slot is i-1. Non-updatable tables get
				// "" so that get(j-1) stays aligned with table j.
				ArrayList<String> rstFilter = new ArrayList<String>();
				ArrayList<String> rstBackStr = new ArrayList<String>();
				for (int i = 1; i <= oTable.GetTableCount(); i++)
				{
					if (oTable.PropItems.Item(i).ForUpdateDB && oCurDoc.getRst(i) != null)
					{
						rstFilter.add(i - 1, oCurDoc.getRst(i).getstrFilter());
						rstBackStr.add(i - 1, oCurDoc.getRst(i).getRowSetStatus());
					}
					else
					{
						rstFilter.add(i - 1, "");
						rstBackStr.add(i - 1, "");
					}
				}
				Vector<Integer> aBillID = oCurDoc.getBillIDVector();

				// With zero or one bill ID, triggers run once on the row sets as they are.
				if (aBillID.size() <= 1)
				{
					MBillFormula.processPreTriggers(context, oMetaOpt);
				}
				else
				{
					for (int i = 0; i < aBillID.size(); i++)
					{
						for (int j = 1; j <= oTable.GetTableCount(); j++)
						{
							if (oTable.PropItems.Item(j).ForUpdateDB && oCurDoc.getRst(j) != null)
							{

								// An existing filter is ANDed with the bill condition; an empty
								// filter or "0" is replaced. For example, filter "Amount>0" with
								// bill 17 gives "Amount>0 and BillID=17".
								if (rstFilter.get(j - 1).length() != 0 && !rstFilter.get(j - 1).equals("0"))
								{
									oCurDoc.getRst(j).setFilter(
											rstFilter.get(j - 1) + " and " + "BillID" + "=" + aBillID.get(i));
								}
								else
								{

									oCurDoc.getRst(j).setFilter("BillID" + "=" + aBillID.get(i));
								}

							}
						}
						MBillFormula.processPreTriggers(context, oMetaOpt);
					}
				}
				// Restoring each saved row set status string undoes the per-bill filters before
				// the operator runs.
				for (int i = 1; i <= oTable.GetTableCount(); i++)
				{
					if (oTable.PropItems.Item(i).ForUpdateDB && oCurDoc.getRst(i) != null)
					{
						oCurDoc.getRst(i).setRowSetStatus(rstBackStr.get(i - 1));
					}
				}
			}
			else
			{
				MBillFormula.processPreTriggers(context, oMetaOpt);
			}
		}
		if (bRunCheckRules)
		{
			pCheckRules(context, mFormula, oMetaOpt, opt.isReverse());
		}
		// The full sub-operation key, including any reverse marker, goes to the operator. Index -1
		// means no position in an array.
		invokeMidSubOperator(context, oMetaOpt.OptProgID, oData, -1, sSubOptKey);

		if (oMetaOpt.getPostTriggers() != null && oMetaOpt.getPostTriggers().length > 0)
		{
			if (oData.getMetaTable().TableType == EBillTableType.ebttBill)
			{
				ArrayList<String> rstFilter = new ArrayList<String>();
				ArrayList<String> rstBackStr = new ArrayList<String>();
				for (int i = 1; i <= oTable.GetTableCount(); i++)
				{
					if (oTable.PropItems.Item(i).ForUpdateDB && oCurDoc.getRst(i) != null)
					{
						rstFilter.add(i - 1, oCurDoc.getRst(i).getstrFilter());
						rstBackStr.add(i - 1, oCurDoc.getRst(i).getRowSetStatus());
					}
					else
					{
						rstFilter.add(i - 1, "");
						rstBackStr.add(i - 1, "");
					}
				}
				Vector<Integer> aBillID = oCurDoc.getBillIDVector();

				if (aBillID.size() <= 1)
				{
					MBillFormula.processPostTriggers(context, oMetaOpt);
				}
				else
				{
					for (int i = 0; i < aBillID.size(); i++)
					{
						for (int j = 1; j <= oTable.GetTableCount(); j++)
						{
							if (oTable.PropItems.Item(j).ForUpdateDB && oCurDoc.getRst(j) != null)
							{

								// Same per-bill splitting as the pre-trigger pass, with an extra
								// null test on the saved filter.
								if (rstFilter.get(j - 1) != null && rstFilter.get(j - 1).length() != 0 && !rstFilter.get(j - 1).equals("0"))
								{
									oCurDoc.getRst(j).setFilter(
											rstFilter.get(j - 1) + " and " + "BillID" + "=" + aBillID.get(i));
								}
								else
								{

									oCurDoc.getRst(j).setFilter("BillID" + "=" + aBillID.get(i));
								}

							}
						}
						MBillFormula.processPostTriggers(context, oMetaOpt);
					}

					// In the post-trigger pass, the saved statuses are restored only after the
					// per-bill loop.
					for (int i = 1; i <= oTable.GetTableCount(); i++)
					{
						if (oTable.PropItems.Item(i).ForUpdateDB && oCurDoc.getRst(i) != null)
						{
							oCurDoc.getRst(i).setRowSetStatus(rstBackStr.get(i - 1));
						}
					}
				}
			}
			else
			{
				MBillFormula.processPostTriggers(context, oMetaOpt);
			}
		}
		context.setBillDoc(oldDoc); // 重新设置外面的BillDoc对象
	}

	/**
	 * Evaluates an expression against the referenced document. If the context has no array yet, a
	 * new one holding this document at index 0 is set. The document is read back from the context
	 * after evaluation and written to refDoc, so a replacement made by the expression reaches the
	 * caller.
	 */
	public static Object MidEvalExp(MBillContext context, IRefBillDocument refDoc, String sExp) throws Throwable
	{
		MBillOperation$License.check_0(context);
		BillDocument oDoc = refDoc.getBillDocument(context.getEnv());
		context.setBillDoc(oDoc);
		if(context.getBillDocArray()==null) {
			BillDocumentArray docArry = new BillDocumentArray(context.getEnv());
			docArry.setDocument(0, oDoc);
			context.setBillDocArray(docArry);
		}
		checkModuleUserCountInLic(context,sExp);
		Object Ret;
		Ret = context.getMidExp().evaluate(oDoc.getMetaTable(), EBillProperty.ebpMidEvalExp, sExp, "");
		oDoc = context.getBillDoc();
		refDoc.setBillDocument(oDoc);
		// An Exp null result, matched by identity, is returned as its special string form.
		if (Exp.getNull() == Ret)
		{
			Ret = Exp.getNull().toSpecialString();
		}
		return Ret;
	}

	/**
	 * A non-blank value from SPM invoke properties replaces the class name. The class is then
	 * loaded as com.vellelia.myerp.mid.<name>, created fresh with its no-argument constructor and
	 * cast to IMidSubOperation.
	 */
	protected static void invokeMidSubOperator(MBillContext context, String clsName, BillDocument oSrcData, int BillTgtDataIndex, String sOptKey) throws Throwable
	{
		MBillOperation$License.check_4(context);
		String tmp = SPM.getInvokeProperties(clsName, false);
		if (!StringUtil.isBlankOrNull(tmp)){
			clsName = tmp;
		}
		@SuppressWarnings("rawtypes")
		Class cls = Class.forName("com.vellelia.myerp.mid." + clsName);
		IMidSubOperation opt = (IMidSubOperation) cls.newInstance();
		// In new-designer mode a trace entry is pushed, and the finally block pops it even if the
		// operation throws, so pushes and pops stay paired.
		if (DataConstant.isNewDesigner)
			DebugThreadManager.instance.pushTrace("子操作执行" + sOptKey, context, new RuntimeException().getStackTrace());
		try
		{
			opt.operation(context, oSrcData, BillTgtDataIndex, sOptKey);
		}
		finally
		{
			if (DataConstant.isNewDesigner)
				DebugThreadManager.instance.popTrace();
		}
	}

	/**
	 * Public entry that runs a workflow status conversion for one document. It throws if the UI
	 * operation is not flagged IsInWorkFlow, or if no workflow item matches the current status. It
	 * then computes the next status, runs check rules and pre-triggers, converts, and runs
	 * post-triggers unless ResultCode becomes -1.
	 */
	public static void convertStatus(MBillContext context, BillDocument oBillData, String sOptKey) throws Throwable
	{
		MBillOperation$License.check_4(context);
		Env env = context.getEnv();
		MBillFormula mFormula = context.getMidExp();
		BillMetaLinkedTable metaTable = oBillData.getMetaTable();
		BillMetaData metaData = metaTable.getParentMetaData();
		Opt opt = new Opt(sOptKey);
		env.setVar("mbReserve", opt.isReverse());
		BillMetaUIOpt oMetaUIOpt = metaTable.getUIOpt(opt.getOptKey());
		// 判断Opt是否在工作流中
		boolean bOptInWorkFlow = oMetaUIOpt.IsInWorkFlow;
		BillMetaWorkFlow oMetaWorkFlow = null;
		if (bOptInWorkFlow)
		{
			oMetaWorkFlow = metaTable.MetaWorkFlow;
			bOptInWorkFlow = oMetaWorkFlow != null; // 且工作流对象不为空
			if (bOptInWorkFlow)
				bOptInWorkFlow = oMetaWorkFlow.StatusFieldKey != null; // 且工作流对象的状态字段不为空
			if (bOptInWorkFlow)
				bOptInWorkFlow = oMetaWorkFlow.StatusFieldKey.length() != 0; // 且工作流对象的状态字段不为空
			// 如果此操作被配置到该表的审批流里面
			BillMetaStatus oMetaStatus = null;
			if (bOptInWorkFlow)
			{
				int statusValue = VariantConvertor.toInt(oBillData.GetFieldValueByKey(oMetaWorkFlow.StatusFieldKey));
				oMetaStatus = oMetaWorkFlow.GetStatusByValue(statusValue);
			}
			BillMetaWorkFlowItem oMetaWFItem = null;
			if (bOptInWorkFlow)
			{
				oMetaWFItem = oMetaWorkFlow.GetWFItemByKey(sOptKey, oMetaStatus.Key);
				bOptInWorkFlow = oMetaWFItem != null;
				if (!bOptInWorkFlow)
				{
					throw new RuntimeException("调用convertStatus发生异常，" + oBillData.getMetaTable() + "配置中不存在对应的审批状态：[" + oMetaStatus.Key + "]");
				}
				if (oBillData.paraDictionary.exists("UIOptKey"))
					oBillData.paraDictionary.remove("UIOptKey");
				env.setVar("mCurStatus", oMetaStatus.Value);
				oBillData.paraDictionary.put("UIOptKey", sOptKey);
			}
			BillMetaOpt MetaOpt = null;
			// Uses the operation meta keyed "convertStatus" for its check rules and triggers, and
			// publishes that key as m_CurOperatorKey.
			MetaOpt = (BillMetaOpt) metaData.getOptCollection().Item("convertStatus");
			env.setVar("m_CurOperatorKey", "convertStatus");
			context.setBillDoc(oBillData);
			if (oBillData != null)
			{
				env.setVar("mNextStatus", pNextStatus(context, oBillData, oMetaWFItem, opt.isReverse()));
				pCheckRules(context, mFormula, MetaOpt, opt.isReverse());

				MBillFormula.processPreTriggers(context, MetaOpt);

				convertStatus(context, oBillData, oMetaWFItem, opt.isReverse());

				// 子操作执行结果异常时中断，不再继续执行
				if (oBillData.ResultCode == -1)
					return;
				
				MBillFormula.processPostTriggers(context, MetaOpt);

			}
			return;
		}
		else
		{
			throw new RuntimeException("操作[" + opt.getOptKey() + "]不是审批操作。");
		}
	}

	// 按审批流项转换单据状态，并保存单据
	protected static void convertStatus(MBillContext context, BillDocument oBillData, BillMetaWorkFlowItem oMetaWFItem, boolean bReserve) throws Throwable
	{
		MBillOperation$License.check_0(context);
		BillMetaWorkFlow oMetaWorkFlow = oBillData.getMetaTable().MetaWorkFlow;
		String sStatusFldKey = oMetaWorkFlow.StatusFieldKey; // 状态字段的key
		BillMetaData oMetaData = oBillData.getMetaTable().getParentMetaData();
		// The old status value is mapped to its key, which decides which operator and time fields
		// are stamped on a reverse run.
		int lOldStatus = VariantConvertor.toInt(oBillData.GetFieldValueByKey(sStatusFldKey));
		String sOldStatusKey = oMetaData.getStatusCollection().ItemByValue(lOldStatus).Key;
		String sNewStatusKey = null;
		// 正向执行时，根据 oMetaWFItem 计算其对应的 nextStatus。
		if (!bReserve)
		{
			// Forward run: with exactly one result, its NextStatusKey is taken without evaluating
			// a condition. Otherwise the first result, in getAllWFResult order, whose
			// ResultCondition is true wins.
			ArrayList<BillMetaWFResult> aItems = new ArrayList<BillMetaWFResult>();
			int lItemCount = oMetaWFItem.getAllWFResult(aItems);
			if (lItemCount != 1)
			{
				// 获取 oMetaWorkFlowItem 的 ResultCollection 的值，根据单据数据的符合性判断出 NextItem
				for (int i = 1; i <= lItemCount; i++)
				{
					if (context.getMidExp().evaluateBoolean(aItems.get(i - 1).ResultCondition, "在 ConvertStatus 子操作 中计算 审批流中下一个状态的条件"))
					{
						sNewStatusKey = aItems.get(i - 1).NextStatusKey;

						break;
					}
				}
			}
			else
			{
				sNewStatusKey = aItems.get(0).NextStatusKey;
			}
		}
		else
		{
			// 逆向执行时，nextStaues = 当前 StatusKey 。
			sNewStatusKey = oMetaWFItem.StatusKey;
		}
		int lNewStatus = ((BillMetaStatus) oMetaData.getStatusCollection().Item(sNewStatusKey)).Value;

		// 配置了操作者字段，增加操作日志功能
		RefParameter<String> refOperatorFldKey = new RefParameter<String>();
		RefParameter<String> refOptTimeFldKey = new RefParameter<String>();
		// A reverse run stamps the old status's operator field with -1 and its time field with
		// now. A forward run stamps the new status's fields with the current operator ID and now.
		// An empty field key means that field is not configured and is skipped.
		if (bReserve)
		{
			oMetaWorkFlow.getOptFldKey(sOldStatusKey, refOperatorFldKey, refOptTimeFldKey);
			if (refOperatorFldKey.getValue().length() > 0)
				oBillData.SetFieldValueByKey(refOperatorFldKey.getValue(), -1);
			if (refOptTimeFldKey.getValue().length() > 0)
				oBillData.SetFieldValueByKey(refOptTimeFldKey.getValue(), DateUtil.getCurrTime());
		}
		else
		{
			oMetaWorkFlow.getOptFldKey(sNewStatusKey, refOperatorFldKey, refOptTimeFldKey);
			if (refOperatorFldKey.getValue().length() > 0)
				oBillData.SetFieldValueByKey(refOperatorFldKey.getValue(), context.getEnv().getOperatorID());
			if (refOptTimeFldKey.getValue().length() > 0)
				oBillData.SetFieldValueByKey(refOptTimeFldKey.getValue(), DateUtil.getCurrTime());
		}

		oBillData.SetFieldValueByKey(oMetaWorkFlow.StatusFieldKey, lNewStatus); // 设置状态
		// A negative new status clears the map rows before the document is saved.
		if (lNewStatus < 0)
		{
			pUpdateMapTree(oBillData);
		}
		// Order matters: the status field is set, the document is saved, then migrate and
		// auto-create receive the old and new values. The ChangeMode and ToUpdateStatus marks are
		// set after the save.
		MBillDoc.saveBillDoc(context, oBillData, null);
		MBillMigrate oMgt = new MBillMigrate();
		oMgt.convertStatusMigrate(context, oBillData, lOldStatus, lNewStatus);
		MBillAutoCreate autoCreate = new MBillAutoCreate();
		autoCreate.convertStatusAutoCreate(context, oBillData, lOldStatus, lNewStatus);
		// 标记为状态转换
		oBillData.paraDictionary.put("ChangeMode", "ConvertStatus");
		oBillData.ToUpdateStatus = true;
	}

	// 更新 MapTree 的状态
	private static void pUpdateMapTree(BillDocument oBillData) throws Throwable
	{
		// Deletes rows from the cursor's current position to the end; rows before the cursor stay.
		// A null row set does nothing.
		BKRowSet rstMapData = oBillData.rstMapData;
		if (rstMapData != null)
		{
			while (!rstMapData.bkIsAfterLast())
			{
				rstMapData.bkDeleteRow();
				rstMapData.bkNext();
			}
		}
	}

	/**
	 * Also resets mbReserve to bReserve. A reverse run uses ReserveCheckRules. The rules are split
	 * on ";" and evaluated in order, and the first non-empty message is thrown as BKError, so the
	 * remaining rules are skipped. Null or empty rules pass.
	 */
	private static void pCheckRules(MBillContext context, MBillFormula mFormula, BillMetaOpt oMOpt, boolean bReserve) throws Throwable
	{
		MBillOperation$License.check_4(context);
		Env env = context.getEnv();
		env.setVar("mbReserve", bReserve);
		String sRules = bReserve ? oMOpt.ReserveCheckRules : oMOpt.CheckRules;
		String sRet = "";
		if (sRules != null && sRules.length() > 0)
		{
			String[] asRules = StringUtil.splitHasNVL(sRules, ";");
			for (int i = 0; i < asRules.length; i++)
			{
				sRet = mFormula.evalCheckRule(oMOpt, bReserve ? EMetaOptProperty.emopReserveCheckRules : EMetaOptProperty.emopCheckRules, asRules[i],
						"对" + oMOpt.Key + "子操作进行检查");
				if (sRet.length() > 0)
					throw new BKError(12345, "", sRet);
			}
		}
	}

	/**
	 * Picks the target status the same way convertStatus does, but without writing anything. The
	 * key stays "" when no condition matches, or when ResultCount is 0, and the method then
	 * returns -1. Otherwise ItemNotNull maps the key to its value.
	 */
	private static int pNextStatus(MBillContext context, BillDocument oBillData, BillMetaWorkFlowItem oMetaWFItem, boolean bReserve)
			throws Throwable
	{
		MBillOperation$License.check_3(context);
		String sNewStatusKey = "";
		if (!bReserve)
		{
			int lItemCount = oMetaWFItem.ResultCount;
			if (lItemCount != 1)
			{
				for (int i = 1; i <= lItemCount; i++)
				{
					if (context.getMidExp().evaluateBoolean(((BillMetaWFResult) oMetaWFItem.Item(i - 1)).ResultCondition, "在 ConvertStatus 子操作 中计算 审批流中下一个状态的条件"))
					{
						sNewStatusKey = ((BillMetaWFResult) oMetaWFItem.Item(i - 1)).NextStatusKey;
						break;
					}
				}
			}
			else
			{
				sNewStatusKey = ((BillMetaWFResult) oMetaWFItem.Item(0)).NextStatusKey;
			}
		}
		else
		{
			sNewStatusKey = oMetaWFItem.StatusKey;
		}
		if (sNewStatusKey.length() == 0)
		{
			return -1;
		}
		BillMetaData metaData = oBillData.getMetaTable().getParentMetaData();
		return ((BillMetaStatus) metaData.getStatusCollection().ItemNotNull(sNewStatusKey)).Value;
	}

	/**
	 * One shared instance is returned by instance(). The class declares no instance fields, so
	 * sharing it carries no per-call state.
	 */
	private final static IBillOperation opr = new MBillOperation();

	public static IBillOperation instance()
	{
		return opr;
	}

	/**
	 * Switches the Env DSN for this call, and the finally block puts the previous one back even on
	 * error. The context must be an MBillContext or the cast throws.
	 */
	@Override
	public void midOperation(IContext context, String uiOptKey, int lSubOpt, BillDocumentArray billDocArray, String dsn) throws Throwable
	{
		String oldDSN = context.getEnv().getDSN();
		try{
			context.getEnv().setDSN(dsn);
			MidOperation((MBillContext)context, uiOptKey, lSubOpt, billDocArray);
		}
		finally{
			context.getEnv().setDSN(oldDSN);
		}
	}

	/**
	 * Runs on whatever DSN the Env already has.
	 */
	@Override
	public void midOperation(IContext context, String uiOptKey, int lSubOpt, BillDocumentArray billDocArray) throws Throwable
	{
		MidOperation((MBillContext)context, uiOptKey, lSubOpt, billDocArray);		
	}

}
