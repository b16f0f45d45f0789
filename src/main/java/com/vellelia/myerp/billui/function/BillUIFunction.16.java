package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.subopt.EvalJS;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.GO9;
import com.vellelia.myerp.om.BillOmLib.BillDocFunction;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class BillUIFunction implements IUIFunction, IUIFunction2 {

	private class NoImpl implements IUIFunctionImpl {// 无条件满足

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}

	}
	
	private class AlterRstImpl implements IUIFunctionImpl {// 无条件满足

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}

	}

	private class SumExpandImpl implements IUIFunctionImpl {// 求和表达式

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sFixRowKey = "";
			if (paras.length > 1) {
				sFixRowKey = VarUtil.toString(paras[1]);
			}
			return pGetSumExpand(ui, VarUtil.toString(paras[0]), sFixRowKey);
		}

	}

	private class UIGridUpdateValueImpl implements IUIFunctionImpl {// 前台按照连接字段对表体进行批量修改

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nTgtGrid = VarUtil.toInt(paras[0]);
			String sFindFilter = paras[1].toString();
			String[] asTgtFldKey = paras[2].toString().split(":");
			String[] asTgtFldValue = paras[3].toString().split(":");
			if (asTgtFldKey.length != asTgtFldValue.length) {
			}
			int nOldGrid = ui.getActiveGrid();
			int nOldRow = ui.getActiveRow();
			ui.setActiveGrid(nTgtGrid);
			BKRowSet rst = ui.getBillDoc().getRst(ui.getBillDoc().getMetaTable().getUIGrid(nTgtGrid).TableIndex);
			String sOldFilter = rst.getStrFilter();
			rst.setFilter(sFindFilter);
			if (rst.bkSize() > 0) {
				Vector<BKBookmark> bkmks = pGetBkmk(rst);
				int nCount = bkmks.size();
				rst.setFilter(sOldFilter);
				for (int i = 0; i < nCount; i++) {
					int nRow = ui.getBillUIForm().getRowByBookmark(nTgtGrid, bkmks.get(i));
					if (nRow > 0) {
						ui.setActiveRow(nRow);
						for (int j = 0; j < asTgtFldKey.length; j++) {
							ui.setValue(asTgtFldKey[j], true, true, asTgtFldValue[j]);
						}
					}
				}
				if (nCount == 0) {
					ui.setActiveRow(ui.getActiveGridRows() + 1);
					String[] asGroupFldKey = paras[4].toString().split(":");
					String[] asGroupFldValue = paras[5].toString().split(":");
					for (int i = 0; i < asGroupFldKey.length; i++) {
						ui.setValue(asGroupFldKey[i], true, true, asGroupFldValue[i]);
					}
					for (int i = 0; i < asTgtFldKey.length; i++) {
						ui.setValue(asTgtFldKey[i], true, true, asTgtFldValue[i]);
					}
				}
			} else {
				rst.setFilter(sOldFilter);
			}
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldRow);
			return true;
		}

	}

	private class OLDVALUEImpl implements IUIFunctionImpl {// 获得修改前的值，为空时返回空串

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (ui.getOldValue() == null) {
				return "";
			} else {
				return ui.getOldValue();
			}
		}

	}

	private class ParaValueImpl implements IUIFunctionImpl {// 获得参数值

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillUIForm BFUI = ui.getBillUIForm();
			if (BFUI != null) {
				if (paras.length == 2) {
					return BFUI.paraValue((String) paras[0], VarUtil.toInt(paras[1]));
				} else {
					return App.t(BFUI.paraValue((String) paras[0], null));
				}
			} else {
				return BillDocFunction.paraValue(ui.getBillDoc(), paras);
			}
		}

	}

	private class GetValidStatusImpl implements IUIFunctionImpl {// 用户有权限的有效状态条件

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			if (wf == null)
				return "1=2";

			Env env = App.getEnv(ui);
			String statusFldName = metaTable.MetaFields.Item(wf.StatusFieldKey).DBColumnName;
			String result = "";
			BillMetaStatusCollection statuses = metaTable.getParentMetaData().getStatusCollection();
			for (BillMetaWorkFlowItem wfi : wf.values()) {
				String metaKey = ui.getMetaKey();
				if (metaKey.contains(tableKey))
					tableKey = metaKey;
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				boolean hasRight = CRights.hasOperationRight(env,
						App.getMetaRight(env, metaData.MergeRoleRights), tableKey,
						wfi.OptKey, metaData.MergeRoleRights, env.getRoleID());
				DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
				if (hasRight) {
					if (!StringUtil.isBlankOrNull(wfi.SQLCondition)) {
						result = StringUtil.join(result,
								"(" + statusFldName + "="
										+ statuses.Item(wfi.StatusKey).Value
										+ " and " + wfi.SQLCondition + ")",
								" or ");
					} else {
						result = StringUtil.join(result,
								statusFldName + "="
										+ statuses.Item(wfi.StatusKey).Value,
								" or ");
					}
				}
			}
			if (StringUtil.isBlankOrNull(result)) {
				result = "1=2";
			} else {
				result = "(" + result + ")";
			}
			return result;
		}

	}

	private class NotInValidStatusImpl implements IUIFunctionImpl {// 用户没权限的状态条件

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			if (wf == null)
				return "1=1";
			String[] notins = null;
			if (paras.length > 1)
				notins = StringUtil.split(paras[1] + "", ",");
			if (null != notins) {
				Env env = App.getEnv(ui);
				for (String notin : notins) {
					int index = VarUtil.toInt(notin);
					if (index < wf.Count()) {
						BillMetaWorkFlowItem wfi = wf.Item(index);
						String metaKey = ui.getMetaKey();
						if (metaKey.contains(tableKey))
							tableKey = metaKey;
						BillMetaData metaData = BillUIHelp.getBillMetaData();
						boolean hasRight = CRights.hasOperationRight(env,
								App.getMetaRight(env, metaData.MergeRoleRights),
								tableKey, wfi.OptKey,
								metaData.MergeRoleRights, env.getRoleID());
						DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
						if (hasRight)
							return "1=2";
					}
				}
			}
			return "1=1";
		}

	}

	private class GetDSNPathImpl implements IUIFunctionImpl {// 获取dsn目录

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String dsn = App.getEnv(ui).getDSNWithNoPrefix();
			return App.getConfigPath(App.getEnv(ui)) + File.separator + "DSN"
					+ File.separator + dsn + File.separator;
		}

	}

	private class GetNextRoleImpl implements IUIFunctionImpl {// 获得下一个动作能操作的角色

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			int statusValue = VarUtil.toInt(ui.getValue(metaTable.MetaFields.Item(wf.StatusFieldKey)));
			String statusKey = metaTable.getUsedStatuses().ItemByValue(statusValue).Key;
			for (BillMetaWorkFlowItem wfi : wf.values()) {
				if (wfi.StatusKey.equalsIgnoreCase(statusKey)) {
					return CRights.getOperationRoles(metaTable.Key,
							wfi.OptKey, ui);
				}
			}
			return "";
		}

	}

	private class SetBillDataByKeyImpl implements IUIFunctionImpl {// 按SQL查询结果向表格追加数据行

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			String sSQL = VarUtil.toString(paras[1]);
			Env env = App.getEnv(ui);
			ArrayList<String> list = (ArrayList<String>) ui.getUIVariable().getObject("__sqllist");
			if (list == null)
				list = new ArrayList<String>();
			if ("True".equalsIgnoreCase(ui.getUIVariable().get("__batch"))) {
				list.add(sSQL);
				ui.getUIVariable().set("__sqllist", list);
				return true;
			} else if ("False".equalsIgnoreCase(ui.getUIVariable().get("__batch"))) {
				list.add(sSQL);
				BKRowSet[] rstSQLs = BKMSysBase.SysDBQuery_DBBatchQuery(list.toArray(new String[] {}), false, false, env);
				for (BKRowSet rstDB : rstSQLs) {
					if (rstDB.bkSize() > 0) {
						rstDB.bkBeforeFirst();
						BKRowSet rstDoc = ui.getBillDoc().rstData();
						while (rstDB.bkNext()) {
							rstDoc.bkInsertRow();
							rstDoc.clearRowInsertFlag();
							for (int i = 1; i <= rstDoc.getColumnCount(); i++) {
								String colName = rstDB.getColumnName(i);
								Object colValue = rstDB.bkGetObject(i);
								rstDoc.bkUpdateObject(colName, colValue);
							}
							int lastRow = ui.getLastDataRow(nGridIndex);
							ui.setRowNoShown(nGridIndex, ui.addNewRowAfter(nGridIndex, lastRow), rstDoc.getBookMark());
						}
					}
				}
				list.clear();
				return true;
			} else {
				BKRowSet rstDB = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rstDB.bkSize() > 0) {
					rstDB.bkBeforeFirst();
					BKRowSet rstDoc = ui.getBillDoc().rstData();
					while (rstDB.bkNext()) {
						rstDoc.bkInsertRow();
						rstDoc.clearRowInsertFlag();
						for (int i = 1; i <= rstDoc.getColumnCount(); i++) {
							rstDoc.bkUpdateObject(rstDB.getColumnName(i), rstDB.bkGetObject(i));
						}
						int lastRow = ui.getLastDataRow(nGridIndex);
						ui.setRowNoShown(nGridIndex, ui.addNewRowAfter(nGridIndex, lastRow), rstDoc.getBookMark());
					}
					return true;
				}
			}
			return true;
		}

	}

	private class CheckUIErrAndShowImpl implements IUIFunctionImpl {// 检查是否存在控件属性错误

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sCheckCtrlKey = "";
			if (paras.length >= 1) {
				sCheckCtrlKey = paras[0].toString();
			}
			boolean bShowErr = true;// 默认检查到错误后弹出警告框
			if (paras.length > 1) {
				bShowErr = VarUtil.toBoolean(paras[1]);
			}
			int errorType = -1;
			if (paras.length > 2) {
				errorType = VarUtil.toInt(paras[2]);
			}

			String err = BillFormHelp.getFirstError(ui.getBillForm(),
					sCheckCtrlKey, errorType);
			if (bShowErr && !StringUtil.isBlankOrNull(err)) {
				if (App.isWebMid()) {
					IContext context = ContextUtil.get();
					App.addJavascriptList(context, "alert('" + JSONUtil.toSafeJson(err) + "');");
				} else {
					JOptionPaneEx.showMessageDialog(ui.BFDIALOG(), err,
							"提示", 2);
				}
				return true;
			}
			return false;
		}

	}

	private class MsgConditionImpl implements IUIFunctionImpl {// 根据条件是否成立，提示相应的消息

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			boolean condition = VarUtil.toBoolean(paras[0]);
			String msgTrue = VarUtil.toString(paras[1]);
			String msgFalse = VarUtil.toString(paras[2]);
			if (condition) {
				if (!StringUtil.isBlankOrNull(msgTrue)) {
					JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), msgTrue);
				}
			} else {
				if (!StringUtil.isBlankOrNull(msgFalse)) {
					JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), msgFalse);
				}
			}
			return condition;
		}

	}

	private static class GetNextAuditRolesImpl implements IUIFunctionImpl {// 根据表和下一审核状态，找到能执行到该状态的操作的所有角色

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String ret = "";
			String tableKey = VarUtil.toString(paras[0]);
			int nextStatus = VarUtil.toInt(paras[1]);
			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wfs = metaTable.MetaWorkFlow;
			if (wfs == null)
				return ret;
			BillMetaStatusCollection allStatus = metaTable.getParentMetaData().getStatusCollection();
			String uiOptKey = null;
			String nextStatusKey = "";
			for (BillMetaStatus status : allStatus.values()) {
				if (status.Value == nextStatus) {
					nextStatusKey = status.Key;
					break;
				}
			}
			for (BillMetaWorkFlowItem wf : wfs.values()) {
				ArrayList<BillMetaWFResult> aItems = new ArrayList<BillMetaWFResult>();
				wf.getAllWFResult(aItems);
				for (BillMetaWFResult wfResult : aItems) {
					if (wfResult.NextStatusKey.equalsIgnoreCase(nextStatusKey)) {
						uiOptKey = wf.OptKey;
						break;
					}
				}
				if (!StringUtil.isBlankOrNull(uiOptKey))
					break;
			}
			if (StringUtil.isBlankOrNull(uiOptKey))
				return ret;
			String sSQL = "select distinct META_NR_ROLE from scm_metarights where META_TYPE='OperationRight' and (META_KEY='"
					+ tableKey.toUpperCase() + ",-1' or META_KEY='"
					+ tableKey.toUpperCase() + "," + uiOptKey.toUpperCase()
					+ "')";
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, ui.getEnv());
			if (rst.bkSize() > 0) {
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					ret += (rst.bkGetString("META_NR_ROLE") + ",");
				}
				ret = ret.substring(0, ret.length() - 1);
			}
			return ret;
		}

	}

	private static final IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);

	private class ShellImpl implements IUIFunctionImpl {// 服务器文件下载并打开

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String absFileName = "" + paras[0];
			byte[] bytes = null;
			if (attachmentMgr != null)
				bytes = attachmentMgr.downloadFile(App.getEnv(ui), absFileName);
			else
				bytes = BKMSysBase.downLoadAbsFile(absFileName, false, App.getEnv(ui));
			if (bytes == null && App.isWebMid()) {
				String directory = PathUtil.createAttFile(ui.getEnv(),
						SharedBundle.getServerConfigPath(),
						File.separator + "AttachMent", "").getAbsolutePath();
				absFileName = directory + File.separator + absFileName;
				if (attachmentMgr != null)
					bytes = attachmentMgr.downloadFile(App.getEnv(ui), absFileName);
				else
					bytes = BKMSysBase.downLoadAbsFile(absFileName, false, App.getEnv(ui));
			}
			if (bytes != null) {
				int last = (absFileName.lastIndexOf("/") > absFileName
						.lastIndexOf("\\")) ? absFileName.lastIndexOf("/")
						: absFileName.lastIndexOf("\\");
				String vFileName = absFileName.length() > last + 1 ? absFileName
						.substring(last + 1) : absFileName;
				String tmpdir = System.getProperty("java.io.tmpdir");
				if (!tmpdir.endsWith(File.separator))
					tmpdir = tmpdir + File.separator;
				int dotIndex = vFileName.lastIndexOf(".");
				int nameLength = vFileName.length();
				String sExt = StringUtil.right(vFileName, nameLength - dotIndex);
				vFileName = "Temp_"
						+ DateUtil.format(new Date(),
								"yyyyMMddHHmmss") + sExt;
				String path = tmpdir + "MyERP" + File.separator + "MapAttachMent"
						+ File.separator + vFileName;
				File filePath = new File(path);
				FileUtil.writeFile(bytes, filePath);
				if (App.isWebMid()) {
					if (paras.length > 1)
						AttachmentUtil.writeWebCommand(filePath, VarUtil.toString(paras[1]));
					else
						AttachmentUtil.writeWebCommand(filePath, "auto");
					return true;
				} else {
					String command = "cmd /c \"" + path + "\"";
					Runtime.getRuntime().exec(command);
					return true;
				}
			} else {
				return false;
			}
		}

	}

	private class DownLoadImpl implements IUIFunctionImpl {// 服务器文件下载到本地

		private FileDialog fDialog = null;

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (App.isWebMid()) {
				return true;
			}
			if (fDialog == null)
				fDialog = new FileDialog((Frame) null);
			String absFileName = ui.getUIExp().evaluateString("Value(path)");
			byte[] bytes = BKMSysBase.downLoadAbsFile(absFileName, App.getEnv(ui));
			if (bytes != null) {
				int last = (absFileName.lastIndexOf("/") > absFileName.lastIndexOf("\\")) ? absFileName
						.lastIndexOf("/")
						: absFileName.lastIndexOf("\\");
				String vFileName = absFileName.length() > last + 1 ? absFileName
						.substring(last + 1) : absFileName;
				fDialog.setFile(vFileName);
				fDialog.setTitle(App.t("另存为..."));
				fDialog.setMode(FileDialog.SAVE);
				fDialog.setModal(true);
				fDialog.setVisible(true);
				if (fDialog.getFile() != null) {
					String fileName = fDialog.getDirectory()
							+ fDialog.getFile();
					File file = new File(fileName);
					FileUtil.writeFile(bytes, file);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

	}

	private class GetSourceValueImpl implements IUIFunctionImpl {// 获取下级参照的上级单据指定字段的值

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (ui.getBillParent() == null)
				return true;
			BillMetaField oFld = ui.getBillParent().getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			if (oFld != null)
				return BillHelper.ConvertValue(ui.getBillParent().getValue(paras[0].toString()), oFld);
			else
				return "";
		}

	}

	private class EvalJSImpl implements IUIFunctionImpl {// 执行一个js

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return EvalJS.eval("" + paras[0]);
		}

	}

	private class EncryptPWDImpl implements IUIFunctionImpl {// 加密

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return GO9.encryptPWD(paras[0].toString(), App.getEnv(ui));
		}

	}

}
