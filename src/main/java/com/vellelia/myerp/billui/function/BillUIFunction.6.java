package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.MultiPrintDialog;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.subopt.print.ManagePrintDialog;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.codebar.BarcodeUtil;
import com.vellelia.myerp.common.codebar.IBarcode;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BillUIFunction implements IUIFunction, IUIFunction2 {
	private static HashMapKeyIgnoreCase<Integer> moduleSynUserCount;
	private static Boolean dogExist = null;

	private class getDicConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			String ItemKey = VarUtil.toString(paras[0]);
			long lLeftID = VarUtil.toLong(paras[1]);
			long lRightID = VarUtil.toLong(paras[2]);	
			
			BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
			BillMetaTable oTbl = metaTables.Item(ItemKey);
			BillMetaLinkedTable oTable = oTbl.getLinkedTable();
			String sTableName = oTable.TableName(1);
			String sCorp = "";
			boolean bPCorp = oTable.DicHasCorpID(1);
			String sCorpTable = "";
			if (bPCorp == true){
				sCorp = " and corpid= " + (bPCorp ? 1000 : ui.getEnv().getOperatorID());
			}else {
				for (int lTblIdx=2; lTblIdx < oTable.GetGridCount(); lTblIdx++){
					if (oTable.IsSingleTable(lTblIdx) == true && oTable.DicHasCorpID(lTblIdx) == true){
						sCorpTable = oTable.TableName(lTblIdx);
						sCorp = " and d1.corpid= " + (bPCorp ? 1000 : ui.getEnv().getOperatorID()) + " and h1.id=d1.id";
					}
				}
			}
			
			if(lRightID >=0 && lLeftID <=0){
				if(bPCorp == true){
					return "select id from " + sTableName + " where tleft<=(select tright from " + sTableName + " where id=" + lRightID + sCorp + ")";
				}else {
					if (sCorp == ""){
						return "select id from " + sTableName + " where tleft<=(select tright from "+ sTableName + " where id = " + lRightID + ")";	
					}else {
						return "select id from " + sTableName + " where tleft <= (select tright from " + sTableName + " h1," + sCorpTable + " d1 where h1.id = " + lRightID + sCorp +")";	
					}
				}
			}else if(lRightID<=0){
					return lbl_Equal(bPCorp,sCorp, sTableName, sCorpTable, lLeftID);									
			}else {
				if(lLeftID==lRightID){
					return lbl_Equal(bPCorp,sCorp, sTableName, sCorpTable, lLeftID);	
				}else {
					if(bPCorp == true){
						return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id ="+ lLeftID + sCorp + ") and tleft<(select tright from "+sTableName+" where id ="+ lRightID + sCorp +")";
					}else {
						if (sCorp == ""){
							return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id ="+ lLeftID + ") and tleft<(select tright from "+sTableName+" where id="+ lRightID +")";
						}else {
							return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " h1," + sCorpTable + " d1 where h1.id=" + lLeftID + sCorp + ") and tleft<(select tright from "+sTableName+" h1," + sCorpTable + " d1 where h1.id ="+ lRightID + sCorp +")";		
						}					
					}
				}
			}
		}

		private String lbl_Equal(boolean bPCorp, String sCorp, String sTableName, String sCorpTable, long lLeftID) {
			if(bPCorp == true){
				return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id="+ lLeftID + sCorp + ")and tleft<(select tright from "+sTableName+" where id="+ lLeftID + sCorp +")";
			}else {
				if (sCorp == ""){
					return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id="+ lLeftID + ")" + " and tleft<(select tright from "+sTableName+" where id ="+ lLeftID +")";
				}else {
					return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " h1," + sCorpTable + " d1 where h1.id = " + lLeftID + sCorp + ")and tleft<(select tright from "+sTableName+" h1," + sCorpTable + " d1 where h1.id =" + lLeftID + sCorp +")";
				}
			}
		}
	}
	
	private class GetItemDefultDtlPropImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]); 
			String itemKey = VarUtil.toString(paras[1]); 
			int ID = VarUtil.toInt(paras[2]); 
			boolean useDefault = VarUtil.toBoolean(paras[3]);
			IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui),itemKey);
			if (useDefault == true) {
				Object vDef = oDic.getCtlDefValue(ID, fldKey, false);
				if (vDef != null) {					
					if (!(vDef instanceof Array)){
						return vDef;						
					}else {
						if (VarUtil.toObjectArray(vDef).length>0){
							return VarUtil.toObjectArray(vDef)[0];
						}
					}				
				}			
			}			
			return "";
		}
	}
	
	private class getClientMACImpl implements IUIFunctionImpl {

		private String regex = new String("([0-9A-Z]{2,2}-){3,}?.*[0-9A-Z]{2,2}");
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String mac = new String();
			mac = getHostMAC().trim();
			return mac;
		}
		
		private String getHostMAC() {
			
			ArrayList<String> macAddress = new ArrayList<String>();
			String mac = new String();
			String os = System.getProperty("os.name");
			
			if (os != null && os.startsWith("Windows")) {
				macAddress = getWindowsMACAddress();
			} else {
				macAddress = getLinuxMACAddress();
			}
			 
			mac = macAddress.toString();
			mac = mac.substring(1, mac.length()-1);
			mac = mac.replaceAll("-", ":");
			return mac;
		}

		private ArrayList<String> getWindowsMACAddress() {
			ArrayList<String> macAddress = new ArrayList<String>();
			try {
				ProcessBuilder pd = new ProcessBuilder("ipconfig", "/all");
				Process p = pd.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				
				String line = null;
				Pattern pattern = Pattern.compile(regex);
				while((line=br.readLine()) != null) {
					Matcher matcher = pattern.matcher(line);
					if(matcher.find()) {
						macAddress.add(line.substring(matcher.start(), matcher.end()));
						break;
					}
				}
				br.close();
			} catch (IOException e) {
				throw new BKError(12345, "", "获取MAC失败");
			}
			return macAddress;
		}

		private ArrayList<String> getLinuxMACAddress() {
			ArrayList<String> macAddress = new ArrayList<String>();
			try {
				ProcessBuilder pb = new ProcessBuilder("ifconfig", "-a");
				Process p =  pb.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				
				String line = null;
				Pattern pattern = Pattern.compile(regex);
				while((line=br.readLine()) != null) {
					Matcher matcher = pattern.matcher(line);
					if(matcher.find()) {
						macAddress.add(line.substring(matcher.start(), matcher.end()));
						break;
					}
				}
				br.close();
			} catch (IOException e) {
				throw new BKError(12345, "", "获取MAC失败");
			}
			return macAddress;
		}
	}
	
	private class getClientIPImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			InetAddress inet;
			inet = InetAddress.getLocalHost();		
			String ip = inet.getHostAddress();
			return ip;
		}
	}

	private class TranslateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			return App.t(VarUtil.toString(paras[0]));
		}
	}

	private class ReTranslateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			BillMetaLinkedTable oLinkTbl = ui.getMetaTable();
			BillForm billForm = ui.getBillUIForm().getBillForm();
			for (BillMetaField oFld : oLinkTbl.HeadFields.values()) {
				BillMetaUICommon uiCommon = oFld.getUICommon();
				if (uiCommon == null) {
					continue;
				}
				ControlUnit ctr = billForm.getControl(oFld.Key);
				if (ctr != null) {
					String s = App.t(oLinkTbl.Key,
							oFld.Caption);
					billForm.getControl(oFld.Key).setCaption(s);
				}
			}
			return true;
		}
	}

	private class GetActiveColImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			return pGetActiveCol(ui);
		}
		
	}
	
	private class URLEncodingImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sText = paras[0].toString();
			String enc = paras.length>1 ? paras[1].toString():"UTF-8";
			sText = URLEncoder.encode(sText , enc);
			return sText;
		}
		
	}
	
	private class GetCurSessionIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return App.getEnv(ui).getSessionID();
		}
		
	}
	
	private class CmdExecImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			String sCMD = VarUtil.toString(paras[0]);
			boolean fullCmd = sCMD.toUpperCase().startsWith("cmd".toUpperCase());
			if (!fullCmd) {
				sCMD = "cmd /c start " + sCMD;
			}
			Runtime.getRuntime().exec(sCMD);
			return true;
		}
		
	}
	
	private class SetFieldBackColorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			if(paras.length<2){
				throw new RuntimeException("SetFieldBackColor参数不足， 需要2个参数。");
			}		
			String sFieldKey = VarUtil.toString(paras[0]);
			String sColor = VarUtil.toString(paras[1]);
			ControlUnit cu = ui.BFUI().getHeadCtrl(sFieldKey);
			if (cu != null){
				sColor = "#" + sColor.replaceAll(",", "");
				Color backColor = ColorUtil.toColor(sColor);
				cu.setBackColor(backColor);
			}
			return true;
		}
		
	}
	
	private class CheckModuleImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (dogExist == null) {
				dogExist = BillMidLib.MBillContext_getDogExist();
			}
			if (!dogExist) {
				return true;
			}
			if (BillUIAppConfig.TrialMode) {
				return true;
			}
			
			if(paras.length==0){
				return false;
			}
			if(moduleSynUserCount == null){
				moduleSynUserCount = new HashMapKeyIgnoreCase<Integer>();
				String sModeluSynUserCount = BillMidLib.MBillContext_getModuleSynUserCountStr();
				if(sModeluSynUserCount.length()>0){
					String[] moduleParts = sModeluSynUserCount.split(";|,");
					int len = moduleParts.length;
					for(int i=0; i<len; i+=2){
						moduleSynUserCount.put(moduleParts[i], Integer.valueOf(moduleParts[i+1]));
					}
					
				}
			}
			
			String sModuleKey = VarUtil.toString(paras[0]);
			if(moduleSynUserCount.containsKey(sModuleKey)){
				int userCount = moduleSynUserCount.get(sModuleKey);
				return userCount > 0;
			}
			return false;
		}
		
	}
	
	private class GridSortByFldImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]); 
			int gridIndex = ((BillMetaField)ui.getMetaTable().MetaFields.Item(fldKey)).GridIndex;
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			int colIndex = ui.BFUI().getColumnIndexByKey(gridIndex, fldKey);
			grid.getModel().sortByColumn(colIndex, false);
			return true;
		}
		
	}
	
	private class ClearGridSortImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			grid.getModel().clearSort();
			return true;
		}
		
	}
	
	private class GetFirstDateOfPeriodImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			ModPeriod ins = ModPeriod.getInstance(env);
			int periodID = ins.GetFirstPeriodIDByYear(VarUtil.toInt(paras[0]));
			return ins.GetDateByPeriodId(periodID, true);
		}
		
	}
	
	private class GetLastDateOfPeriodImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			ModPeriod ins = ModPeriod.getInstance(env);
			int periodID = ins.GetLastPeriodIDByYear(VarUtil.toInt(paras[0]));
			return ins.GetDateByPeriodId(periodID, false);
		}
		
	}
	
	private class GetIBarcodeImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String barcode = paras[0].toString();
			String codeType = paras[1].toString();
			boolean bValidate = true;
			if (paras.length==3 && paras[2].toString().toLowerCase().equals("false")) {
				bValidate = false;
			}
			
			BarcodeUtil barcodeutil = new BarcodeUtil();
			IBarcode ibarcode = barcodeutil.getIBarcode(barcode, codeType);
			return ibarcode.getNativeString(bValidate);
		}
		
	}

	private class BatchPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String billKey = VarUtil.toString(paras[0]);
			String modeItemKey = VarUtil.toString(paras[1]);
			boolean isServerTemp = VarUtil.toBoolean(paras[2]);
			String sFilters = VarUtil.toString(paras[3]);
			String[] filters = sFilters.split(":");
			String strategy = "default"; 
			if(paras.length>4){
				strategy = VarUtil.toString(paras[4]);
			}
			MultiPrintDialog mpd = new MultiPrintDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class,ui.getBillUIForm().toHostComponent()), ui, "批量打印", billKey, modeItemKey, isServerTemp, strategy, filters);
			mpd.setVisible(true);
			return true;
		}
		
	}
	
	private class MutliPrintTemplateImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sBillKey = VarUtil.toString(paras[0]);
			String sItemKey = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean bNoCellPrint = false;
			if (paras.length > 4) {
				bNoCellPrint = VarUtil.toBool(paras[4]);
			}
			String sBillID = VarUtil.toString(paras[3]);
			if (StringUtil.isBlankOrNull(sBillID)) {
				JOptionPane.showMessageDialog(ui.getBillForm().toComponent(), "必须要选择一条可打印条目!");
				return false;
			}
			String[] sIDs = sBillID.split(",");
			Env env = App.getEnv(ui);
			BillMetaLinkedTable linkedTable = BillUIHelp.getMetaTable(sBillKey);
			BillDocument oDoc = new BillDocument(env, linkedTable);
			BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
			BillUIExp exp = oViewer.getUIExp();
			if (StringUtil.isBlankOrNull(sItemKey)) {
				exp.evaluate("ShowMulti({PrintManage})", "");
				sItemKey = exp.evaluateString("GetVariable(_ModelName)");
				if (StringUtil.isBlankOrNull(sItemKey)) {
					oViewer.close();
					return true;
				}
				isServer = exp.evaluateBoolean("GetVariable(_SelectisServer)=1", "");
			}
			String sFilter = null;
			if (sIDs.length > 0) {
				synchronized (this) {
					for (int i = 0; i < sIDs.length; i++) {
						sFilter = "BillID=" + sIDs[i];
						oDoc.setTableFilter(0, sFilter);
						String sDoc = oDoc.saveToStr();
						sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject",env);
						oDoc.loadFromStr(linkedTable.getParentMetaData(), sDoc);
						oViewer.setBillDoc(oDoc);
						oViewer.showBill(true, true);
						boolean isLast = (1 == (sIDs.length - i));
						ManagePrintDialog.printPrintTemplate(oViewer, sBillKey, sItemKey, isServer, bNoCellPrint, false,
								isLast);
					}
				}
			}
			exp.evaluate("AddVariable(_ModelName, {})", "");
			return true;
		}
	}
	
	private class printPrintTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean isParent = VarUtil.toBool(paras[3]);
			BillViewer oBillViewer = isParent&&ui.getBillParent()!=null?ui.getBillParent():ui;
			boolean bNoCellPrint = false;
			if (paras.length > 4) {
				bNoCellPrint = VarUtil.toBool(paras[4]);
			}
			boolean bShowDlg = true;
			if(paras.length > 5){
				bShowDlg =  VarUtil.toBool(paras[5]);
			}
			ManagePrintDialog.printPrintTemplate(oBillViewer, sPrintModeKey, sPrintModeName, isServer, bNoCellPrint, bShowDlg);
			return true;
		}
	}
	
	private class previewPrintTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean isParent = VarUtil.toBool(paras[3]);
			BillViewer oBillViewer = isParent&&ui.getBillParent()!=null?ui.getBillParent():ui;
			boolean bNoCellPrint = false;
			if (paras.length > 4) {
				bNoCellPrint = VarUtil.toBoolean(paras[4]);
			}
			ManagePrintDialog.previewPrintTemplate(oBillViewer, sPrintModeKey, sPrintModeName, isServer, bNoCellPrint, null);
			return true;
		}
	}
}
