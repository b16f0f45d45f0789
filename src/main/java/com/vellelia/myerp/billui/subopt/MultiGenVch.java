/*
 * Pushes each selected row of the first grid through a map operation to generate a voucher, then
 * checks and saves each voucher and reports the collected errors. Parameters are "|"-separated: a
 * single-voucher flag, a pre-check formula, "+"-separated formulas run before mapping, and map
 * arguments using ":" for ",". Optional save formulas and colon-separated label field keys may
 * follow. Selections are recorded by bookmark and cleared, then each row is ticked on its own
 * while it is processed. The select field is disabled and the active grid and row are restored
 * afterwards. Errors go to a browser alert in web mode, or to a temp file opened in Notepad on
 * desktop.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIMap;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 对表体中选中的行逐行下推生成凭证的子操作
 */
public class MultiGenVch implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		pMultiGenVch(context.getBillViewer(), context.getBillDocArray(),
				context.getCurDocIndex(), opt.getParas());
	}
	
	private void pMultiGenVch(BillViewer billViewer, BillDocumentArray oDocArray, int lCurDoc, String sPara) throws Throwable{
		Env env = App.getEnv(billViewer);
		BillMetaLinkedTable oTable = billViewer.getMetaTable();
		
		if(oTable.GetGridCount() == 0) //没有表体，不执行
			return;
		
		Boolean bGenSingleVch = false;
		String[] asPara = StringUtil.split(sPara, "|");
		// Fewer than four parts returns before any UI state is touched.
		if(asPara.length < 4){
			return;  //至少需要4个参数
		}
		
		bGenSingleVch = asPara[0].equals("1"); //是否是生成单张凭证
		String sCheckFormula = asPara[1]; //单据预校验公式
		String[] asFormula = StringUtil.split(asPara[2], "+"); //调用下推生成凭证的函数序列 如：get(s92,64)+setvchcondi(gettojstcondi)
		// For example, "a:b" becomes "a,b", which is later wrapped as Map(a,b).
		String sMapPara = StringUtil.replace(asPara[3], ":", ","); 
		
		String[] asSaveFormula = null;
		if(asPara.length > 4){
			asSaveFormula = StringUtil.split(asPara[4], "+"); //保存公式，有可能没有
		}
		
		String[] asFldKeys = null;
		if(asPara.length > 5){  //错误信息中显示的字段，有可能没有
			asFldKeys = StringUtil.split(asPara[5], ":");
		}
		// 保存当前单据的grid跟row
		int lOldActiveGrid = billViewer.getActiveGrid();
		int lOldActiveRow = billViewer.getActiveRow();
		
		int lCurGrid = 0;
		
		billViewer.setActiveGrid(lCurGrid);
		//在表体中查找选择字段
		BillMetaFieldCollection oFields = oTable.getDtlFields(lCurGrid);
		String sSelectFldKey = "";
		BillMetaField selectField = null;
		
		// Only the first select-type field of grid 0 is used. If there is none, the key stays
		// empty.
		for (BillMetaField oFld : oFields.values()){
			if(oFld.FieldType == EBillFieldType.ebftSelect){
				sSelectFldKey = oFld.Key;
				selectField = oFld;
				break;
			}		
		}
		
		//将控制选择字段的域置为不可用
		if(selectField != null){
			billViewer.getBillUIForm().setFieldEnable(selectField, -1, false);
		}
		
		// 保存所有已勾选的行，并清空勾选
		BillForm BFUI = billViewer.getBillForm();
		HashMap<BKBookmark, BKBookmark> colSelectRow = new HashMap<>();
		int lRows = BFUI.getGridRowCount(lCurGrid);
		
		for(int l = 0; l < lRows; l++){
			billViewer.setActiveRow(l);
			if(VarUtil.toInt(billViewer.getValue(sSelectFldKey)) != 0){
				// Bookmarks are recorded rather than row indexes, and each serves as both key and
				// value, so only membership matters.
				colSelectRow.put(billViewer.getBookMark(), billViewer.getBookMark());
				// Clearing every tick first lets each row be ticked alone during its own push.
				billViewer.setValue(sSelectFldKey, 0); //选择为清空成0
			}
		}
		
		String sBillErr = "";
		String sFldValue_0 = "";
		//反复对选中的行调用下推操作函数
		if(!bGenSingleVch){ 
			// 不生成单张凭证,反复下推
			oFields = oTable.MetaFields;
			// One map helper serves all rows and is reset before each use.
			BillUIMap billUIMap = new BillUIMap();
			for(int l = 0; l < lRows; l++){
				billViewer.setActiveRow(l);
				if(colSelectRow.containsKey(billViewer.getBookMark())){
					billViewer.setValue(sSelectFldKey, 1);
					
					String sFldInfo = "";
					String sCheckErrInfo = "";
					
					// Each listed field that exists adds " caption:value", with item-ID fields
					// showing their Name property instead of the raw ID. The leading space is cut
					// just below.
					for(int k = 0; asFldKeys != null && k < asFldKeys.length; k++){
						if(oFields.exists(asFldKeys[k])){
							BillMetaField oFld =  oFields.Item(asFldKeys[k]);
							String sValue = "";
							
							if(oFld.FieldType == EBillFieldType.ebftItemID){
								sValue = VarUtil.toString(billViewer.evaluateUIExp("GetProp("+oFld.Key+",Name)"));
							} else {
								sValue = VarUtil.toString(billViewer.getValue(oFld.Key));
							}
							
							sFldInfo +=  StringUtil.Space(1) + oFld.Caption + ":" + sValue;
						}
					}
					
					if(sFldInfo.length() > 0)
						sFldInfo = StringUtil.mid(sFldInfo, 1);
					
					Boolean bCheckError = true;
					
					// Any non-empty text returned by the check formula counts as failure and
					// becomes that row's error text.
					if(sCheckFormula.length() > 0){
						sCheckErrInfo = VarUtil.toString(billViewer.evaluateUIExp(sCheckFormula));
						
						if(sCheckErrInfo.length() > 0){
							// 未通过预校验
							bCheckError = false;
						}
					}
					
					if(bCheckError){
						//通过预校验后进行下推操作 
						for(int k = 0; k < asFormula.length; k++){
							billViewer.evaluateUIExp(asFormula[k]);
						}

						BFUI.repaint();
						// 首先调用下推函数
						BillViewer oUIDoc = billViewer;
						billUIMap.reset();
						oUIDoc = billUIMap.action(oUIDoc, new Opt("Map("+sMapPara+")"), oDocArray, lCurDoc); //生成一个凭证
						oUIDoc.evaluateUIExp("GridRefresh(1, true)");
						
						//校验是否有错误
						String sErr = BillFormHelp.getFirstError(oUIDoc.BFUI(), 0);
						// A validation error on the generated voucher is logged with the row's
						// field info, and the voucher form is cleared without saving.
						if(sErr.length() > 0){
							if(sBillErr.length() <= 0){
								sBillErr = sFldInfo + StringUtil.Space(2) + sErr;
							}else{
								sBillErr += "\r\n" + sFldInfo + StringUtil.Space(2) + sErr;								
							}
							oUIDoc.resetBillForm();//清空
						}else{
							if(asSaveFormula != null && asSaveFormula.length > 0){
								// 如果有保存脚本,那么就用保存脚本去保存
								try{
									for(int k = 0; k < asSaveFormula.length; k++){
										String sSaveFormula = asSaveFormula[k];
										
										if(sSaveFormula.length() > 0)
											oUIDoc.evaluateUIExp(sSaveFormula);
									}
								}catch(Throwable t){
									// Save-script failures are added to the row's check error
									// text, which is logged below together with the row's field
									// info.
									sCheckErrInfo += StringUtil.Space(2) + t.getMessage();
								}
								
							}else{
								// 用传统的方式保存
								String sBillDoc = oUIDoc.getBillDoc().saveToStr();
								try{
									BillMidLib.MBillContext_MidSubOperation(sBillDoc, "SaveObject", env);
								}catch (Throwable t){
									// 保存出错时只记录错误信息,接着处理下一张单
									String sErrDescription = t.getMessage();
									if(sBillErr.length() <= 0){
										sBillErr = sFldValue_0+StringUtil.Space(2) + sErrDescription;
									}else{
										sBillErr += "\r\n" + sFldValue_0 + StringUtil.Space(2) + t.getMessage();
									}
								}
				
								oUIDoc.getBillDoc().loadFromStr(BillUIHelp
										.getBillMetaData(), sBillDoc);
							}
							
							oUIDoc.resetBillForm();
						}
					}
					// 处理之后，取消勾选框
					if (!StringUtil.isBlankOrStrNull(sSelectFldKey)) {
						// The row is unticked after processing, whether or not the push succeeded.
						billViewer.setValue(sSelectFldKey, false, false, false);
					}
					
					if(sCheckErrInfo.length() > 0){
						// 记录检查脚本的错误
						if(sBillErr.length() <= 0){
							sBillErr = sFldInfo + StringUtil.Space(2) + sCheckErrInfo;
						}else{
							sBillErr += "\r\n" + sFldInfo + StringUtil.Space(2) + sCheckErrInfo;								
						}
					}
				}
			}
		}
		
		//恢复选择字段可用
		if(selectField != null){
			billViewer.getBillUIForm().setFieldEnable(selectField, -1, true);
		}
		
		// 重新设置当前活动表体跟行
		billViewer.setActiveGrid(lOldActiveGrid);
		billViewer.setActiveRow(lOldActiveRow);
		
		// An empty log means no row recorded an error, so nothing is shown.
		if(sBillErr.length() == 0){
			return;
		} else if(sBillErr.length() > 0){
			if(App.isWebMid()){
				IContext context = ContextUtil.get();
				// The log is passed through toSafeJson before it is placed inside the
				// single-quoted alert script.
				App.addJavascriptList(context, "alert('"+JSONUtil.toSafeJson(sBillErr)+"');");
			}else{
				File tempFile=null;
				try {
					// On desktop the log is written to a temp file with the prefix GenVchLogfile
					// and opened in Notepad through Runtime.exec.
					tempFile = File.createTempFile("GenVchLogfile",".tmp");
				} catch (IOException ex) {
					DebugUtil.error("There was a problem creating/writing to the temp file", ex);
				}
				
				String sfile = tempFile.getAbsolutePath();
				FileUtil.String2File(sBillErr, tempFile);
				// 用记事本显示错误信息
				Runtime.getRuntime().exec("notepad "+sfile);
			}
		}
	}
}
