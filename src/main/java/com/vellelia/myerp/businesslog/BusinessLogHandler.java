/*
 * Builds BusinessLog entries from a bill viewer and the UI operation being run, and sends
 * standalone system logs. createBusinessLog evaluates the operation's log formula, decides whether
 * the operation is a new save, a modify save or something else, and for modify saves walks every
 * updatable table to describe changed fields. Field values are turned into readable text through
 * dictionaries, combo-box captions or the workflow status list. For a new save the head text is
 * left as a formula, and checkBusinessLog must be called afterwards to evaluate it or to drop the
 * entry for a new bill that was not saved.
 */
package com.vellelia.myerp.businesslog;

import com.vellelia.myerp.billform.intf.IUnitCommonCombobox;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EComboBoxConstants;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;

/**
 * 业务日志处理类
 *
 */
public class BusinessLogHandler {

	/**
	 * 工作流操作，记录日志
	 * @param oViewer
	 * @param oMetaUIOpt
	 * @return
	 * @throws Throwable
	 */
	public static BusinessLog createBusinessLog(BillViewer oViewer, BillMetaUIOpt oMetaUIOpt) throws Throwable {
		// The formula must evaluate to a String[] holding key field, tag and note in that order;
		// missing trailing elements become empty strings, and a blank formula or any other result
		// means no log.
		String sFormula = oMetaUIOpt.LogFormula;
		Object aInfos = null;
		if (!StringUtil.isBlankOrNull(sFormula)) {
			aInfos = oViewer.getUIExp().evaluate(sFormula, "");
		}else{
			return null;
		}
		if (!(aInfos instanceof String[])) {
			return null;
		}

		String sPrimaryKey = ((String[]) aInfos).length > 0 ? VariantConvertor.toString(((String[]) aInfos)[0]) : "";
		String sLogTag = ((String[]) aInfos).length > 1 ? VariantConvertor.toString(((String[]) aInfos)[1]) : "";
		String sNotes = ((String[]) aInfos).length > 2 ? VariantConvertor.toString(((String[]) aInfos)[2]) : "";
		BusinessLog log = new BusinessLog();
		// The caption is set before the save type, so for new and modify saves the fixed captions
		// replace the operation caption.
		log.setOptCaption(oMetaUIOpt.Caption);
		int nSaveType = getSaveOptType(oViewer, oMetaUIOpt);
		log.setSaveOptType(nSaveType);
		if (IBusinessLogConstants.LOG_OPT_TYPE_MODIFY_SAVE == nSaveType) {
			log.setInfos(getChangeFieldInfo(oViewer));
		}
		String sTableCaption = getTableCaption(oViewer);
		log.setTableCaption(sTableCaption);
		String sHeadInfo = getHeadInfo(oViewer, sPrimaryKey, sTableCaption, nSaveType);
		log.setHeadInfo(sHeadInfo);
		log.setMetaKey(oViewer.getMetaKey());
		log.setTableType(oViewer.getMetaTable().TableType.toString());
		log.setBillID(oViewer.getBillDoc().getBillID());
		log.setLogTag(sLogTag);
		log.setNote(sNotes);
		return log;
	}
	
	
	/**
	 * Failures are printed rather than thrown, so logging never interrupts the caller.
	 */
	public static void recordSystemLog(Env env, String sLogInfo){
		try{
			BusinessLog log = new BusinessLog();
			log.setLogInfo(sLogInfo);
			log.setLogTag("系统");
			log.setLogStatus(IBusinessLogConstants.LOG_STATUS_SYS);
			log.sendBusinessLog(env);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public static void saveSystemErrorLog(Env env, String sLogInfo){
		try{
			BusinessLog log = new BusinessLog();
			log.setLogTag("系统");
			log.setLogStatus(IBusinessLogConstants.LOG_STATUS_SYS);
			// Called after setLogStatus, so the entry is sent with the error status, not the
			// system status.
			log.setErrorInfo(sLogInfo);
			log.sendBusinessLog(env);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * @param oViewer
	 * @return
	 * @throws Throwable
	 */
	private static String getTableCaption(BillViewer oViewer) throws Throwable {
		String sTableCaption = "";
		// 若存在表单标题，则以表单标题为准
		if (!StringUtil.isBlankOrNull(oViewer.getMetaTable().CaptionFormula)) {
			if (BillNormal.IsFormula(oViewer.getMetaTable().CaptionFormula)) {
				sTableCaption = App.t(oViewer.getUIExp().evaluateString(oViewer.getMetaTable().CaptionFormula
						.substring(1)));
			} else {
				sTableCaption = App.t(oViewer.getMetaTable().CaptionFormula);
			}
		} else {
			sTableCaption = App.t(oViewer.getMetaTable().Caption);
		}
		return sTableCaption;
	}

	/**
	 * 获取本次要记录字段信息
	 * 
	 * @param oViewer
	 * @return
	 * @throws Throwable
	 */
	private static ArrayList<String> getChangeFieldInfo(BillViewer oViewer) throws Throwable {
		BillMetaLinkedTable oTable = oViewer.getMetaTable();
		BillMetaFieldCollection oFields = oTable.RecordChangeFields;
		ArrayList<BillMetaField> list = null;
		int nTableCount = oTable.GetTableCount();
		BKRowSet rst = null;
		ArrayList<String> infoList = new ArrayList<String>();
		for (int nTableIndex = 1; nTableIndex <= nTableCount; nTableIndex++) {
			list = getChangeFields(oFields, nTableIndex);
			rst = oViewer.getBillDoc().getRst(nTableIndex);
			String sOldStatus = rst.getRowSetStatus();
			if (oTable.PropItems.Item(nTableIndex).ForUpdateDB && rst != null) {
				if (oTable.IsSingleTable(nTableIndex)) {
					infoList.addAll(getHeadLogInfo(rst, list, oViewer));
				} else {// 需要将明细表存入log中
					infoList.addAll(getDtlLogInfo(rst, list, oViewer, nTableIndex));
				}
			}
			// Puts back the row-set status read before the scan, so the row set is left in the
			// status it had before logging.
			rst.setRowSetStatus(sOldStatus);
		}
		return infoList;
	}

	/**
	 * Walks every row and every recorded field, comparing the original value with the current one;
	 * matches produce "Caption(Key)由[old]改为[new]" parts, and the result holds at most one string
	 * with the trailing comma removed.
	 */
	private static ArrayList<String> getHeadLogInfo(BKRowSet rst, ArrayList<BillMetaField> list, BillViewer oViewer)
			throws Throwable {
		// 看看数据有无变化
		String infos = "";
		ArrayList<String> headList = new ArrayList<String>();
		Object oldValue = null, newValue = null;
		boolean bModfy = false;
		for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
			for (BillMetaField oField : list) {
				oldValue = rst.bkGetOriginalValue(oField.DBColumnName);
				newValue = rst.bkGetObject(oField.DBColumnName);
				if (CommonUtils.compare(oldValue, newValue) != 0) {
					infos += oField.Caption + "(" + oField.Key + ")由[" + getFieldValue(oViewer, oField, oldValue)
							+ "]改为[" + getFieldValue(oViewer, oField, newValue) + "]" + ",";
					bModfy = true;
				}
				// Until a first difference is seen, the accumulated text is cleared after each
				// field.
				if (!bModfy) {
					infos = "";
				}
			}
		}
		if (!StringUtil.isBlankOrNull(infos)) {
			infos = infos.substring(0, infos.length() - 1);
			headList.add(infos);
		}
		return headList;
	}

	/**
	 * Returns one line per changed row. Inserted rows list every recorded field, updated rows list
	 * only the fields whose value differs, and deleted rows list the current values. The row
	 * number comes from the table's row-number field or, without one, from the bookmark.
	 */
	private static ArrayList<String> getDtlLogInfo(BKRowSet rst, ArrayList<BillMetaField> list, BillViewer oViewer,
			int nTableIndex) throws Throwable {
		String infos = "";
		// Deleted rows must be visible here, or their removal would not be logged.
		rst.bkSetShowDeleted(true);
		ArrayList<String> dtlList = new ArrayList<String>();
		int nRow = 0;
		Object oldValue = null, newValue = null;
		boolean bModfy = false;
		rst.bkFirst();
		BillMetaField rowNoFld = oViewer.getMetaTable().PropItems.Item(nTableIndex).getRowNoFld();
		while (!rst.bkIsAfterLast()) {
			infos = "";
			if (rowNoFld != null) {
				nRow = rst.bkGetInt(rowNoFld.DBColumnName);
			} else {
				nRow = rst.getBookMark().getI();
			}
			// Skips only rows that are both inserted and deleted.
			if (!rst.rowInserted() || !rst.rowDeleted()) {
				if (rst.rowInserted()) {// 新增记录
					infos = "新增第" + nRow + "行明细，关注字段：";
					for (BillMetaField oField : list) {
						infos += oField.Caption + "(" + oField.Key + ")" + "为["
								+ getFieldValue(oViewer, oField, rst.bkGetObject(oField.DBColumnName)) + "]," ;
					}
				} else {
					if (rst.rowUpdated()) {// 更新记录
						infos = "修改第" + nRow + "行明细，关注字段：";
						bModfy = false;
						for (BillMetaField oField : list) {
							oldValue = rst.bkGetOriginalValue(oField.DBColumnName);
							newValue = rst.bkGetObject(oField.DBColumnName);
							if (CommonUtils.compare(oldValue, newValue) != 0) {
								infos += oField.Caption + "(" + oField.Key + ")由[" + getFieldValue(oViewer, oField, oldValue)
										+ "]改为[" + getFieldValue(oViewer, oField, newValue) + "],";
								bModfy = true;
							}
						}
						// An updated row whose recorded fields did not change yields no line.
						if (!bModfy) {
							infos = "";
						}
					} else if (rst.rowDeleted()) {// 删除记录
						infos = "删除第" + nRow + "行明细，关注字段：";
						for (BillMetaField oField : list) {
							infos += oField.Caption + "(" + oField.Key + ")原值为["
									+ getFieldValue(oViewer, oField, rst.bkGetObject(oField.DBColumnName)) + "]," ;
						}
					}
				}
			}
			if (!StringUtil.isBlankOrNull(infos)) {
				infos = infos.substring(0, infos.length() - 1);
				dtlList.add(infos);
			}
			rst.bkNext();
		}
		return dtlList;
	}

	/**
	 * 记录自己综合需要处理字段值
	 * @param oViewer
	 * @param oField
	 * @param value
	 * @return
	 * @throws Throwable
	 */
	private static Object getFieldValue(BillViewer oViewer, BillMetaField oField, Object value) throws Throwable{
		Object result = null;
		if (oField.ControlType == EControlType.etDICTIONARY) {
			String sItemKey = null;
			if (oField.isHasFormulaItemKey()) {
				sItemKey = oViewer.getUIExp().evaluateString(oField.getItemKey(), "计算动态ItemKey");
			} else {
				sItemKey = oField.getItemKey();
			}
			result = pGetDicCaption(App.getEnv(oViewer), value, sItemKey);
		} else if (oField.ControlType == EControlType.etCOMBOBOX) {
			if (oField.FieldType == EBillFieldType.ebftStatus) {// 单据状态这里特殊处理
				String sStatus = pGetUsedStatus(oViewer.getBillDoc().getMetaTable().Key);
				result = pGetComboxCaption(value, oViewer.getCaption(oField.Key), oField, sStatus);
			} else {
				IUnitType unitType = oViewer.getUnitType(oField);
				IUnitCommonCombobox unit = (IUnitCommonCombobox) unitType;
				String caption = "";
				if ((unit instanceof IUnitCommonCombobox) && (unit instanceof UnitComboBox)) {
					caption = ((UnitComboBox)unit).getItemCaptionByValue(VariantConvertor.toString(value));
				}
				result = pGetComboxCaption(value, caption, oField);
			}
		}else{
			result = value;
		}
		return result;
	}
	
	
	/**
	 * 获取字典ID对应标题
	 * 
	 * @param
	 * @return
	 * @throws Throwable
	 */
	private static String pGetDicCaption(Env env, Object value, String sItemKey) throws Throwable {
		String result = "";
		if (value != null) {
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
			if (value instanceof Integer) {
				int ID = ((Integer) value).intValue();
				if (dic.existsItem(ID)) {
					result = dic.getItemCaption(ID, null);
				}
			} else if (value instanceof Integer[]) {// 多选下拉框
				Integer[] IDs = (Integer[]) value;
				for (int i = 0; i < IDs.length; i++) {
					Integer ID = IDs[i];
					if (ID != null && dic.existsItem(ID.intValue())) {
						result += dic.getItemCaption(ID.intValue(), null) + ",";
					}
				}
				if (result.length() > 0) {
					result = result.substring(0, result.length() - 1);// 去掉最后一个","
				}
			}
		}
		return result;
	}

	/**
	 * 取下拉框选择内容
	 * 
	 * @param
	 * @return
	 * @throws Throwable
	 */
	private static String pGetComboxCaption(Object value, String Caption, BillMetaField metaFld) throws Throwable {
		return pGetComboxCaption(value, Caption, metaFld, "");
	}

	/**
	 * Dropdown style returns the value text and any style other than dropdown or dropdown list
	 * returns "". For a dropdown list the value is matched against "caption,value" pairs: with
	 * sStatus "Draft,10;Done,20" and value 20 this gives "20 Done". An empty sStatus matches
	 * nothing, so the passed caption is used.
	 */
	private static String pGetComboxCaption(Object value, String Caption, BillMetaField metaFld, String sStatus)
			throws Throwable {
		BillMetaUIComboBox oCombox = metaFld.getMetaUIComboBox();
		if (oCombox.Style.get() == EComboBoxConstants.vtComboDropdown) {
			return VariantConvertor.toString(value);
		} else if (oCombox.Style.get() == EComboBoxConstants.vtComboDropdownList) {
			String sValue = VariantConvertor.toString(value);
			// 单据状态按值从状态列表中取对应标题
			for (String sPair : sStatus.split(";")) {
				int nPos = sPair.lastIndexOf(',');
				if (nPos >= 0 && sPair.substring(nPos + 1).equals(sValue)) {
					return sValue + " " + sPair.substring(0, nPos);
				}
			}
			return sValue + " " + Caption;
		} else {
			return "";
		}

	}

	/**
	 * Gathers each distinct status key used by the workflow items and their results in first-seen
	 * order, then turns each known key into "Caption,Value" joined by ";", for example
	 * "Draft,10;Done,20".
	 */
	private static String pGetUsedStatus(String sBillKey) {
		BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).getLinkedTable();
		BillMetaWorkFlow oWork = linkTbl.MetaWorkFlow;

		ArrayList<String> statusList = new ArrayList<String>();// 存入工作流中使用到的工作流状态

		for (int i = 0; i < oWork.Count(); i++) {
			BillMetaWorkFlowItem oItem = oWork.Item(i);
			if (!statusList.contains(oItem.StatusKey)) {
				statusList.add(oItem.StatusKey);
			}
			for (int j = 0; j < oItem.Count(); j++) {
				BillMetaWFResult oWFRet = oItem.Item(j);
				if (!statusList.contains(oWFRet.NextStatusKey)) {
					statusList.add(oWFRet.NextStatusKey);
				}
			}
		}

		BillMetaStatusCollection oStatusCol = linkTbl.getParentMetaData().getStatusCollection();

		String sRet = "";
		for (int i = 0; i < statusList.size(); i++) {
			BillMetaStatus oStatus = oStatusCol.Item(statusList.get(i));// 取出状态
			if (oStatus != null) {
				sRet += oStatus.Caption + "," + oStatus.Value + ";";
			}
		}

		//截掉最后一个";"
		sRet = (sRet.length() > 0 ? sRet.substring(0, sRet.length() - 1) : sRet);
		return sRet;
	}

	/**
	 * 根据tableIndex取出相应dbLocation的字段
	 * 
	 * @param oFields
	 * @param nTableIndex
	 * @return
	 */
	private static ArrayList<BillMetaField> getChangeFields(BillMetaFieldCollection oFields, int nTableIndex) {
		ArrayList<BillMetaField> list = new ArrayList<BillMetaField>();
		for (BillMetaField oField : oFields.values()) {
			if (oField.getDBLocation() == nTableIndex) {
				list.add(oField);
			}
		}
		return list;
	}

	/**
	 * New bill plus a save sub-operation gives new save, existing bill plus save gives modify
	 * save, and any operation without a save sub-operation gives other.
	 */
	private static int getSaveOptType(BillViewer oViewer, BillMetaUIOpt oMetaUIOpt) {
		boolean bIsNewBill = oViewer.getBillDoc().getIsNewBill();// 判断是否是新建单据
		boolean bSaveOpt = isSaveOpt(oMetaUIOpt);
		if (bIsNewBill && bSaveOpt) {
			return IBusinessLogConstants.LOG_OPT_TYPE_NEW_SAVE;
		} else if (!bIsNewBill && bSaveOpt) {
			return IBusinessLogConstants.LOG_OPT_TYPE_MODIFY_SAVE;
		} else {
			return IBusinessLogConstants.LOG_OPT_TYPE_OTHER;
		}
	}

	/**
	 * A null key list counts as not a save; the match on "SaveObject" ignores case.
	 */
	private static boolean isSaveOpt(BillMetaUIOpt oMetaUIOpt) {
		String[] opts = oMetaUIOpt.GetSubOptKeys();
		if (opts != null) {
			for (String sOpt : opts) {
				if (sOpt.equalsIgnoreCase("SaveObject")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取Info
	 * 
	 * @param oViewer
	 * @param sPrimaryKey
	 * @param sTableCaption
	 * @param nSaveType
	 * @return
	 * @throws Throwable
	 */
	private static String getHeadInfo(BillViewer oViewer, String sPrimaryKey, String sTableCaption, int nSaveType)
			throws Throwable {
		BillMetaLinkedTable oTable = oViewer.getMetaTable();
		String sInfo = "";
		switch (oTable.TableType.get()) {
		case EBillTableType.ebttConstBill:
			sInfo += "单据";
			break;
		case EBillTableType.ebttConstReport:
			sInfo += "报表";
			break;
		case EBillTableType.ebttConstDictionary:
			sInfo += "字典";
			break;
		default:
			sInfo += "表单";
			break;
		}
		sInfo += "<" + sTableCaption + "> ";
		String sBillNo = "";
		if (oTable.TableType == EBillTableType.ebttDictionary || oTable.TableType == EBillTableType.ebttBill) {
			if (BillNormal.IsFormula(sPrimaryKey)) {
				sBillNo = oViewer.getUIExp().evaluateString(StringUtil.mid(sPrimaryKey, 1));
				sInfo += sBillNo;
			} else {
				BillMetaField oField = oTable.MetaFields.Item(sPrimaryKey);
				if (oField == null) {
					oField = oTable.PropItems.Item(1).GetPrimaryField();
				}
				// The bill has no saved key yet, so a formula such as "{单据<Order>
				// No为}&value(BillNo)" is returned for checkBusinessLog to evaluate.
				if (IBusinessLogConstants.LOG_OPT_TYPE_NEW_SAVE == nSaveType) {
					// 新增保存时返回value表达式，由checkBusinessLog计算
					sInfo = "{"+sInfo + oField.Caption + "为}&value("+oField.Key+")";
				} else {
					sInfo += oField.Caption + "为" + oViewer.getValue(oField);
				}
			}
		}
		return sInfo;
	}

	/**
	 * For a new save the head formula is evaluated now. Otherwise the log is dropped when the bill
	 * is still new, and a null log stays null.
	 */
	public static BusinessLog checkBusinessLog(BillViewer oViewer, BusinessLog log) throws Throwable{
		if (log == null || !log.isNewSave()) {
			if (oViewer.getBillDoc().getIsNewBill()) {// 新建单据但不是新增保存时不记录日志
				log = null;
			} 
		} else{// 新增保存，将主信息公式计算后赋值
			String sHeadInfo = log.getHeadInfo();
			sHeadInfo = oViewer.getUIExp().evaluateString(sHeadInfo);
			log.setHeadInfo(sHeadInfo);
		}
		return log;
	}
}
