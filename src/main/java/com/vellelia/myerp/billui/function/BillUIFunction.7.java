package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillUICondition;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.subopt.ExportToTxt;
import com.vellelia.myerp.billui.subopt.print.DesignerPrintUtil;
import com.vellelia.myerp.billui.subopt.print.ManagePrintDialog;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.io.File;
import java.util.Vector;

// UI function implementations for bill print-template management, caption updates,
// rights checks, dictionary lookups and drop-down item building.
public class BillUIFunction implements IUIFunction, IUIFunction2 {
	/**
	 * Shared by every instance; GetDropItemsByCacheImpl reads it only while holding its lock.
	 */
	private static CachedRowSets cachedRowSets = new CachedRowSets(); 

	private class uploadPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			// Upload, download and set-default each need the key, name and server flag. All three
			// find the config name from the print mode key.
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			Env env = App.getEnv(ui);
			ManagePrintDialog.uploadPrintTemplate(env, configName, sPrintModeKey,
					sPrintModeName, isServer);
			return true;
		}
	}

	private class downloadPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			ManagePrintDialog.downloadPrintTemplate(ui.getDialog(), configName,
					sPrintModeKey, sPrintModeName, isServer);
			return true;
		}
	}

	private class setDefaultPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			ManagePrintDialog.setDefaultPrintTemplate(configName, sPrintModeKey,
					sPrintModeName, isServer, App.getEnv(ui));
			return true;
		}
	}

	private class renamePrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key; 1:ModelName; 2:IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			if (App.isWebMid()) {
				// Prompts for the new name and passes the entered text to doRenamePrintTemplate.
				// It then clears the grid and refills it from _ParentPrintModeKey. Key, name and
				// flag are pasted into the formula as they are.
				ui.evaluate(
						"if(MsgBox({请输入模板名：},5)=1,doRenamePrintTemplate("
								+ sPrintModeKey
								+ ","
								+ sPrintModeName
								+ ","
								+ isServer
								+ ",getVariable({MsgContext})),false)"
								+ "+DeleteGridDataRow(0,FirstDataRow())+FillAllPrintMode(0,GetVariable(_ParentPrintModeKey))",
						"renamePrintTemplate");
			} else {
				ManagePrintDialog.renamePrintTemplate(ui.getDialog(), configName,
						sPrintModeKey, sPrintModeName, isServer, App.getEnv(ui));
			}
			return true;
		}

	}

	private class doRenamePrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			// 0: key; 1:原ModeName; 2:IsServer 3:信息框输入结果

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sKey = VarUtil.toString(paras[1]);
			boolean isServerTemp = VarUtil.toBool(paras[2]);
			String sNewKey = VarUtil.toString(paras[3]);

			// The config name comes from the viewer here, not from the print mode key as in the
			// other template functions.
			String sConfigName = ui.getConfigName();

			if (StringUtil.isBlankOrNull(sNewKey))
				return true;

			// For example, new key "A" gives file "A.xml".
			String sNewFileName = sNewKey + ".xml";
			if (StringUtil.isBlankOrNull(sNewKey))
				return true;

			// Rejections show a message and still return true, so the chained formula continues
			// and refills the list.
			if (ManagePrintDialog.checkKeyInValid(sNewKey)) {
				ui.evaluate("MsgBox({模板名中包含非法字符，请重命名。})", "提示");
				return true;
			}

			if (ManagePrintDialog.checkPrintTemplateKeyRepeat(sConfigName,
					sPrintModeKey, sNewKey)) {
				ui.evaluate("MsgBox({模板名已存在，请重命名。})", "提示");
				return true;
			}

			if (isServerTemp) // 服务器
			{
				// On a name clash on the server, only a message is shown and nothing is renamed.
				if (BillPrintModelRemoteResolver.getInstance(sConfigName)
						.isExistPrintTemplate(sNewFileName)) {
					ui.evaluate("MsgBox({服务器打印模板命名重复。})", "提示");
				} else {
					BillPrintModelRemoteResolver.getInstance(sConfigName)
							.renamePrintTemplate(sPrintModeKey, sKey, sNewKey);
				}
			} else    // 本地
			{
				PrintMode printMode = DesignerPrintUtil
						.getClientPrintTemplates(sConfigName, sPrintModeKey);
				String sFileName = ((PrintModeItem) printMode.Item(sKey)).File;
				String sOldFilePath = BillPrintModelLocalResolver.getInstance(
						sConfigName).getPrintModelLocalPath(sFileName);
				File file = new File(sOldFilePath);

				// Read before the item is removed, so the default can move to the new key.
				boolean isDefault = sKey.equalsIgnoreCase(printMode
						.getDefaultKey());

				// The old entry is removed even when its file is gone. In that case no new entry
				// is added, and the list is still saved below.
				printMode.Remove(sKey);
				if (file.exists()) {
					PrintModeItem newItem = new PrintModeItem();
					newItem.Key = sNewKey;
					newItem.File = sNewFileName;
					printMode.Add(newItem);

					if (isDefault) {
						printMode.setDefaultKey(sNewKey);
					}

					file.renameTo(new File(BillPrintModelLocalResolver.getInstance(sConfigName)
							.getPrintModelLocalPath(sNewFileName)));

				} else {
					ui.evaluate("MsgBox({本地打印模板已丢失，请重新添加。})", "提示");
				}

				BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes
						.getInstance(sConfigName, false));
			}

			return true;
		}
	}

	private class deletePrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			// 0: key, 1: ModelName, 2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String sConfigName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);

			if (App.isWebMid()) {
				// Deletes only after the user confirms. It then clears the grid and refills it
				// like rename does.
				ui
						.evaluate(
								"if(MsgBox({确定要删除当前模板?},1)=1,doDeletePrintTemplate("
										+ sPrintModeKey + ","
										+ sPrintModeName + "," + isServer + "),false)"
										+ "+DeleteGridDataRow(0,FirstDataRow())+FillAllPrintMode(0,GetVariable(_ParentPrintModeKey))",
								"deletePrintTemplate");
			} else {
				ManagePrintDialog.deletePrintTemplate(sConfigName,
						sPrintModeKey, sPrintModeName, isServer);
			}
			return true;

		}

	}

	private class doDeletePrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras) {
			// 0:key value,1:Modename value,2:IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);

			ManagePrintDialog.doDeletePrintTemplate(ui.getConfigName(),
					sPrintModeKey, sPrintModeName, isServer);
			return true;
		}
	}

	private class modifyPrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer;3: IsParent

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean isParent = VarUtil.toBool(paras[3]);
			// Falls back to this viewer when asked for the parent but there is none.
			BillViewer oBillViewer = ((isParent) && (ui.getBillParent() != null)) ? ui
					.getBillParent()
					: ui;
			ManagePrintDialog.modifyPrintTemplate(oBillViewer, null, sPrintModeKey, sPrintModeName,
					isServer);
			return true;
		}

	}

	private class createPrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			// 0: MetaKey; 1:IsServer ; 2:IsParent ; 3:ModeKey (optional)

			String sPrintModeKey = VarUtil.toString(paras[0]);
			boolean isServer = VarUtil.toBool(paras[1]);
			boolean isParent = VarUtil.toBool(paras[2]);
			BillViewer oBillViewer = ((isParent) && (ui.getBillParent() != null)) ? ui
					.getBillParent()
					: ui;
			String sModeKey = null;
			// The fourth parameter is optional and stays null when absent.
			if (paras.length > 3)
				sModeKey = VarUtil.toString(paras[3]);
			return ManagePrintDialog.createPrintTemplate(oBillViewer, null, sPrintModeKey, isServer,
					sModeKey);
		}
	}

	private class GetPrintModeKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// With no parameters this returns the viewer's own key. With any parameter it returns
			// the parent's key, or null when there is no parent.
			String sPrintModeKey = null;
			if ((ui != null) && (paras.length == 0))
				sPrintModeKey = ui.GetPrintModeKey();
			if ((paras.length > 0) && (ui != null)
					&& (ui.getBillParent() != null))
				sPrintModeKey = ui.getBillParent().GetPrintModeKey();
			return sPrintModeKey;
		}

	}

	private class FillAllPrintModeImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0:grid; 1:printMetaKey

			int nGrid = VarUtil.toInt(paras[0]);
			// The grid is activated first, and each new row is activated before its values are
			// set.
			ui.setActiveGrid(nGrid);
			String sPrintModeKey = VarUtil.toString(paras[1]);
			String sConfigName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			// The default key is read before the template list is refreshed. It marks rows in both
			// the server list and the client list.
			String sDefaultKey = ManagePrintDialog.getDefaultPrintTemplate(
					sConfigName, sPrintModeKey);
			ManagePrintDialog.updatePrintTemplates(sConfigName, sPrintModeKey);
			String sPrintKeys = ManagePrintDialog.loadPrintTemplates(sConfigName,
					sPrintModeKey, true);

			// Keys arrive as one string separated by "€".
			String PKeys[] = StringUtil.split(sPrintKeys, "€");
			int nRow = -1;
			BillUIForm uiForm = ui.getBillUIForm();
			for (int i = 0; i < PKeys.length; i++) {
				nRow = uiForm.insertNewRowAfter(nGrid, -1);
				ui.setActiveRow(nRow);
				ui.setValue("ModelName_", true, false, PKeys[i]);
				ui.setValue("isServer_", true, false, 1);
				if (PKeys[i].equalsIgnoreCase(sDefaultKey))
					ui.setValue("Modelproperty_", "服务器(默认)");
				else
					ui.setValue("Modelproperty_", "服务器");
			}
			// Client templates are listed only outside web mode, after all server rows.
			if (!App.isWebMid()) {
				sPrintKeys = ManagePrintDialog.loadPrintTemplates(sConfigName,
						sPrintModeKey, false);
				PKeys = StringUtil.split(sPrintKeys, "€");
				for (int i = 0; i < PKeys.length; i++) {
					nRow = uiForm.insertNewRowAfter(nGrid, -1);
					ui.setActiveRow(nRow);
					ui.setValue("ModelName_", PKeys[i]);
					ui.setValue("isServer_", 0);
					if (PKeys[i].equalsIgnoreCase(sDefaultKey))
						ui.setValue("Modelproperty_", "客户端(默认)");
					else
						ui.setValue("Modelproperty_", "客户端");
				}
			}
			return true;
		}

	}

	// 获取下拉Item个数
	private class GetCmbItemCountImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// Without a parameter the field is looked up with "". Any field that is not a combo
			// box yields 0.
			String sFieldKey = (paras.length > 0) ? VarUtil.toString(paras[0])
					: "";
			BillMetaField oField = ui.getMetaTable().MetaFields.Item(sFieldKey);
			IUnitType unitType = ui.getUnitType(oField);
			if (unitType instanceof IUnitCombobox) {
				return ((IUnitCombobox) unitType).getItemCount();
			} else {
				return 0;
			}
		}

	}

	// 设置业务日志信息
	private class SetBusinessLogImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sPrimaryKey = (paras.length > 0) ? VarUtil.toString(paras[0])
					: "";
			String sLogTag = (paras.length > 1) ? VarUtil.toString(paras[1])
					: "";
			String sNotes = (paras.length > 2) ? VarUtil.toString(paras[2])
					: "";
			// Always three entries, in this order: primary key, log tag, notes. Missing parameters
			// become "".
			String[] aInfos = new String[3];
			aInfos[0] = sPrimaryKey;
			aInfos[1] = sLogTag;
			aInfos[2] = sNotes;
			return aInfos;
		}

	}

	private class UpdateUIFieldCaptionImpl extends UIFunctionImpl {
		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]);
			String caption = VarUtil.toString(paras[1]);
			BillMetaField oField = ui.getMetaTable().MetaFields
					.ItemNotNull(fldKey);

			if (oField.getUILocation() == EBillFieldLocation.ebflHead) {
				ui.BFUI().setHeadCaption(fldKey, caption);
			} else {
				// In a grid, the caption sits in the row at index LockRowCount of the field's
				// grid. The grid is redrawn so the change shows.
				int nGridIndex = oField.GridIndex;
				int nCol = ui.getBillForm().getColumnIndexByKey(nGridIndex,
						fldKey);
				int lRow = ui.getMetaTable().getUIGrid(nGridIndex).LockRowCount;
				ui.getBillForm().setCellCaption(nGridIndex, lRow, nCol, caption);
				ui.getBillUIForm().redrawGrid(nGridIndex);
			}
		}
	}

	private class ExtendRightImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// With no extend key, the right is treated as granted.
			if (paras.length < 1)
				return true;

			String ExtendKey = VarUtil.toString(paras[0]);
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			Env env = App.getEnv(ui);
			return (CRights.hasExtendRight(env, App.getMetaRight(env,
					metaData.MergeRoleRights), ExtendKey,
					metaData.MergeRoleRights, env.getRoleID()));
		}
	}

	// 获取多选字典的查询条件
	private class GetDicMultiStringByValue implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// Fewer than four parameters, or an empty value list, yields "" rather than an error.
			if (paras.length < 4)
				return "";

			// 参数个数，0 dicKey，1 dicValue，2 filter，3 bChainDataItem

			String dicKey = VarUtil.toString(paras[0]);
			String dicID = "";
			String sFilter = VarUtil.toString(paras[2]);
			boolean bChainDataItem = VarUtil.toBoolean(paras[3]);

			Integer[] ids = null;
			Vector<Integer[]> leftRightValues = new Vector<Integer[]>();
			Integer[] tleftRight = null;
			String reStr;
			String reSQL = "";
			Env env = App.getEnv(ui);
			IDictionary oDic = BKDictionarys.getDictInstance(env, dicKey);

			if (paras[1] == null || VarUtil.toString(paras[1]).length() <= 0) {
				return reSQL;
			} else {
				String[] dicIDs = VarUtil.toString(paras[1]).split(",");
				// leftRightValues keeps growing, so each call receives the ranges of this id and
				// all earlier ids.
				for (int i = 0; i < dicIDs.length; i++) {
					tleftRight = new Integer[] {
							oDic.getTLeft(VarUtil.toInt(dicIDs[i])),
							oDic.getTRight(VarUtil.toInt(dicIDs[i])) };
					leftRightValues.add(tleftRight);
					dicID = dicIDs[i];

					reStr = BillUICondition.getDicMultiStringByValue(dicKey,
							dicID, leftRightValues, ids, sFilter,
							bChainDataItem, env);
					if (i == 0) {
						reSQL = reSQL + reStr + " ";
					} else {
						// Only the first condition keeps its full text. Later ones keep what
						// follows "where" plus one space (5 letters + 1 = 6) and are joined with "
						// or ".
						reSQL = reSQL
								+ " or "
								+ reStr.substring(reStr.indexOf("where") + 6);
					}

				}

			}

			return reSQL;
		}
	}

	private class ExportToTxtImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			ExportToTxt.pExportToTxt(ui, paras);
			return true;
		}
	}

	private class GetCtlHeadErrorImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// The error key is required; an empty parameter list raises an error.
			if (paras.length < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}
			String sKey = VarUtil.toString(paras[0]);

			return BillFormHelp.getCtlHeadError(ui.BFUI(), sKey);
		}
	}

	private class GetCtlDtlErrorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// Grid, row and column are all required.
			if (paras.length < 3) {
				throw new BKError(12345, "", "参数设置不对");
			}
			int nGrid = VarUtil.toInt(paras[0]);
			int nRow = VarUtil.toInt(paras[1]);
			int nCol = VarUtil.toInt(paras[2]);
			return BillFormHelp.getCtlDtlError(ui.BFUI(), nGrid, nRow, nCol);

		}
	}

	/**
	 * Builds a drop-down item string from a cached row set. Returns "" when the key is not cached.
	 * paras[2] is either "display;value" or a single field that is used for both. Example: rows
	 * (A,1) and (B,2) give "A,1;B,2".
	 */
	private class GetDropItemsByCacheImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			BKRowSet rstSQL = null;
			
			// Only the lookup is locked; the filter and row walk below run outside the lock.
			synchronized (cachedRowSets) {
				if (cachedRowSets.containsKey(sKey)) {
					rstSQL = cachedRowSets.get(sKey, App.getEnv(ui));
				}
			}
			
			if (rstSQL == null)
				return "";

			rstSQL.setFilter(VarUtil.toString(paras[1]));

			String field[] = paras[2].toString().split(";");
			boolean bCmbInt = (field.length == 2);
			String sDropItems = "";
			Object oOneColumn = null;
			if (rstSQL.bkSize() > 0) {
				rstSQL.bkFirst();
				// The value column is checked only when at least one row passes the filter. It is
				// checked before any item is built, so a missing column gives an error rather than
				// a partial list.
				if (bCmbInt && !rstSQL.existColumn(field[1])) {
					throw new BKError(12345, "", sKey + "中缺少字段 #"
							+ field[1] + "# ，请检查配置。");
				}
				while (!rstSQL.bkIsAfterLast()) {
					if (bCmbInt) {
						String str = rstSQL.bkGetString(field[0].toString());
						// Commas and semicolons in the display text become "\," and "\;", so "a,b"
						// becomes "a\,b". The value column is not escaped.
						str = str.replaceAll(",", "\\\\,").replaceAll(";",
								"\\\\;");
						oOneColumn = rstSQL.bkGetObject(field[1].toString());
						if (oOneColumn != null)
							sDropItems += ";" + str + "," + oOneColumn.toString();
						else
							sDropItems += ";" + str + ",";
					} else {
						String str = rstSQL.bkGetString(field[0].toString());
						str = str.replaceAll(",", "\\\\,").replaceAll(";",
								"\\\\;");
						sDropItems += ";" + str + "," + str;
					}
					rstSQL.bkNext();
				}
			}
			// Every item is written with a leading ";", so the first one is dropped here. An empty
			// result stays "".
			if (sDropItems.length() > 0)
				sDropItems = sDropItems.substring(1);
			return sDropItems;
		}

	}
}
