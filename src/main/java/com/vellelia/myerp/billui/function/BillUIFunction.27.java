package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IUnitEditorPane;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWFSplitVar;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.trans.base.MapTransfer;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;
import com.vellelia.myerp.datamap.trans.viewer.source.MapSourceBillViewerProvider;
import com.vellelia.myerp.datamap.trans.viewer.target.MapTargetBillViewerReceiver;
import com.vellelia.myerp.datamap.ui.MapUIHelper;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import javax.swing.JOptionPane;

public class BillUIFunction implements IUIFunction,IUIFunction2
{
	private void pRptSplitDtl_Do(BillViewer oUIDoc,String sSplitFlds,String sExcludeFlds,BigDecimal lParts[],BigDecimal lTotal,Integer lPartCount) throws Throwable
	{
		// A single part leaves the row unchanged, so there is nothing to split.
		if(lPartCount<=1)
			return;
		String asSplitFld[]=StringUtil.splitEx(sSplitFlds, ",;", false);
		String asExcludeFld[]=StringUtil.splitEx(sExcludeFlds, ",:", false);
		Integer lSplitCount=asSplitFld.length;
		BillDocument oDoc=oUIDoc.getBillDoc();
		BillMetaLinkedTable oTbl=oDoc.getMetaTable();
		BillMetaFieldCollection oFields=oTbl.MetaFields;
		
		Integer al1[]=new Integer[lSplitCount]; 
		BigDecimal av1[]=new BigDecimal[lSplitCount];
		
		BillMetaField oFld;
		for(int al=0;al<lSplitCount;++al){
			oFld=oFields.Item(asSplitFld[al]);
			al1[al]=oFld.DecScale;
			av1[al]=VarUtil.toBigDecimal(oUIDoc.getValue(asSplitFld[al]));
		}		
		// Keys are upper-cased and wrapped in commas, so the instr test below matches whole keys
		// only and ignores case.
		String sExclude=","+StringUtil.join(asExcludeFld, ",").toUpperCase()+","+StringUtil.join(asSplitFld, ",").toUpperCase()+",";
		ArrayList<BillMetaField> asSameFld=oTbl.getUIGrid(oUIDoc.getActiveGrid()).getColFields();
		Integer lSameCount=asSameFld.size();
		Object av[]=new Object[lSameCount];
		// Only pasteable, non-excluded grid columns of the current row are captured. They are
		// copied unchanged onto every new row.
		for(int al=0;al<lSameCount;++al){
			oFld=asSameFld.get(al);
			if(StringUtil.instr(sExclude,","+oFld.getKey().toUpperCase()+",")==-1){
				if(oFld.CanPaste)
					av[al]=oUIDoc.getValue(oFld);
			}
		}		
		Boolean bHasMap=false;
		BKRowSet rstMap=oDoc.rstMapData;
		ArrayList<String> asMapSrc=new ArrayList<String>();
		ArrayList<String> asMapDst=new ArrayList<String>();
		Integer lMapScale = 0;
		Integer lMapBillDtlID=0;
		Integer lMapBillID=0;
		Integer lMapBillType=0;
		String sMapEdgeKey="";
		BigDecimal vMapData=new BigDecimal(0);
		Integer nTableIndex=0;
		if(rstMap.bkSize()>0){
			// Only the map record whose TgtBillDtlID is the current row's primary ID is used. The
			// filter is cleared when no record matches.
			rstMap.setFilter("TgtBillDtlID="+oDoc.getPrimaryID(oDoc.getTableIndex(),oUIDoc.getBookMark()));
			if(rstMap.bkSize()>0){
				bHasMap=true;
				((BillMetaEdge)BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(rstMap.bkGetString("EdgeKey"))).getFieldKeys(asMapSrc,asMapDst);
				oFld=oFields.Item(asMapDst.get(0));
				lMapScale=oFld.DecScale;
				
				lMapBillDtlID=rstMap.bkGetInt("BillDtlID");
				lMapBillID=rstMap.bkGetInt("BillID");
				lMapBillType=rstMap.bkGetInt("BillType");
				
				sMapEdgeKey=rstMap.bkGetString("EdgeKey");
				
				vMapData=rstMap.bkGetBigDecimal("Amount");
				nTableIndex=rstMap.bkGetInt("TableIndex");
			}else{
				rstMap.setFilter("");
			}
		}
		Integer lActRow=oUIDoc.getActiveRow();
		BigDecimal dSet=new BigDecimal(0);
		// Remaining field values and the remaining total both shrink after each part. Each
		// apportion call therefore works on what is still left, not on the original values.
		for(int al=0;al<lSplitCount;++al){
			dSet=pApportionMoney(lTotal, av1[al], lParts[0], al1[al]);
			oUIDoc.setValue(asSplitFld[al], dSet,true,true,true);
			av1[al]=av1[al].subtract(dSet);
		}			
		if(bHasMap){
			dSet=pApportionMoney(lTotal, vMapData, lParts[0], lMapScale);
			// The filter is set again before the amount is updated, then cleared so that rows can
			// be inserted for the new detail lines.
			rstMap.setFilter("TgtBillDtlID="+oDoc.getPrimaryID(oDoc.getTableIndex(),oUIDoc.getBookMark()));
			rstMap.bkUpdateBigDecimal("Amount", dSet);
			vMapData=vMapData.subtract(dSet);
			rstMap.setFilter("");
		}			
		lTotal=lTotal.subtract(lParts[0]);
		for(int lp=1;lp<lPartCount;++lp){
			// Moving past the last grid row places each further part on a new row.
			oUIDoc.setActiveRow(oUIDoc.getActiveGridRows()+1);
			for(int al=0;al<lSameCount;++al){
				if(av[al]!=null)
					oUIDoc.setValue(asSameFld.get(al).getKey(), av[al],true,true,true);
			}
			if(bHasMap){
				rstMap.bkInsertRow();
				
				rstMap.bkUpdateInt("BillDtlID",lMapBillDtlID);
				rstMap.bkUpdateInt("BillID",lMapBillID);
				rstMap.bkUpdateInt("BillType", lMapBillType);
				
				rstMap.bkUpdateString("EdgeKey",sMapEdgeKey);
				
				dSet=pApportionMoney(lTotal, vMapData, lParts[lp], lMapScale);
				rstMap.bkUpdateBigDecimal("Amount",dSet);
				
				// Each inserted map record copies the source ids and edge of the original record
				// but points at the new row's primary ID.
				rstMap.bkUpdateInt("TgtBillDtlID",oDoc.getPrimaryID(oDoc.getTableIndex(),oUIDoc.getBookMark()));
				
				rstMap.bkUpdateInt("TableIndex", nTableIndex);
				vMapData=vMapData.subtract(dSet);
			}
			for(int al=0;al<lSplitCount;++al){
				dSet=pApportionMoney(lTotal, av1[al], lParts[lp], al1[al]);
				oUIDoc.setValue(asSplitFld[al], dSet,true,false,false);
				av1[al]=av1[al].subtract(dSet);
			}	
			lTotal=lTotal.subtract(lParts[lp]);
		}
		if(bHasMap){
			// This leaves the map rowset on its first record.
			rstMap.bkFirst();
		}
		// The row that was active before the split becomes active again.
		oUIDoc.setActiveRow(lActRow);
		oUIDoc.redrawGrid(oUIDoc.getActiveGrid());		
	}
	/**
	 * This is true unless one value is positive and the other negative, so zero matches either
	 * sign. For example, (0,-5) is true and (3,-1) is false.
	 */
	private Boolean isSameSignWithZero(Object first,Object second) {
		int tempA=VarUtil.toBigDecimal(first).signum();
		int tempB=VarUtil.toBigDecimal(second).signum();
		return (tempA<=0||tempB>=0)&&(tempA>=0||tempB<=0);
	}
	/**
	 * 按拆分方案拆分当前明细行
	 * @param oUIDoc 单据视图
	 * @param paras 拆分字段、排除字段、拆分方案、拆分总量
	 * @throws Throwable
	 */
	private void pSplitBill(BillViewer oUIDoc,Object[] paras) throws Throwable
	{
		// The parameters are, in order: the split field keys, the excluded field keys, the split
		// scheme and the split total. Only the first four are read.
		if(paras.length<4){
			throw new BKError(12345,"",App.t("参数错误,至少有4个参数"));
		}
		BillMetaField oFld=oUIDoc.getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
		Integer lScale=oFld.DecScale;
		String sSplit=VarUtil.toString(paras[2]);
		if(sSplit.length()==0){
			throw new BKError(12345,"",App.t("参数错误,必须设置拆分方案"));
		}
		String asPart[]=StringUtil.split(sSplit,":");
		BigDecimal dTotal=VarUtil.toBigDecimal(paras[3]);
		if(dTotal.signum()==0){
			throw new BKError(12345,"",App.t("参数错误,拆分总量不能为0"));
		}
		Integer lCount=0;
		BigDecimal alPart[]=null;
		if(asPart.length==1){
			BigDecimal dPart=VarUtil.toBigDecimal(asPart[0]);
			// For a single value the scheme is an equal split. The count is the quotient at the
			// field's scale, rounded up. For example, total 10 and part 3 at scale 2 give 3.33, so
			// the count is 4 and the parts are 3, 3, 3 and 1. At scale 0 the quotient is 3, so the
			// parts are 3, 3 and 4.
			BigDecimal dAmount=dTotal.divide(dPart, lScale, RoundingMode.HALF_UP);
			if(new BigDecimal(dAmount.intValue()).compareTo(dAmount)!=0)
				lCount=dAmount.intValue()+1;
			else
				lCount=dAmount.intValue();
			if(lCount==0){
				throw new BKError(12345,"",App.t("参数错误,必须要输入等比拆分数"));
			}			
			alPart=new BigDecimal[lCount];
			for(int lNum=0;lNum<lCount;++lNum){
				if(lNum==lCount-1){
					// The last part takes whatever is left after the other count-1 parts.
					alPart[lNum]=dTotal.subtract(dPart.multiply(new BigDecimal(lCount-1)));
					if(alPart[lNum].signum()==0){
						throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
					} 
				}else{
					alPart[lNum]=dPart;
					if(alPart[lNum].signum()==0){
						throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
					}
				}
			}
				
		}else{
			lCount=asPart.length;
			alPart=new BigDecimal[lCount];
			BigDecimal dAmount=new BigDecimal(0);
			for(int lNum=0;lNum<lCount;++lNum){
				alPart[lNum]=VarUtil.toBigDecimal(asPart[lNum]);
				if(alPart[lNum].signum()==0){
					throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
				}
				dAmount=dAmount.add(alPart[lNum]);
			}
			// Explicit parts must all be nonzero. Their sum must not have the opposite sign to the
			// total and must not exceed it in size. For example, total 10 with "3:4" passes, while
			// "6:5" or "-2:1" is rejected.
			if( !isSameSignWithZero(dAmount,dTotal)||
				(dTotal.signum()>0&&dAmount.compareTo(dTotal)>0)||
				(dTotal.signum()<0&&dAmount.compareTo(dTotal)<0)){
				throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
			}
		}
		pRptSplitDtl_Do(oUIDoc,VarUtil.toString(paras[0]),VarUtil.toString(paras[1]),alPart,dTotal,lCount);
	}
	
	private String pInputBox(BillViewer oUIDoc, Object[] paras) 
	{ 		
		// With no parameters the dialog is not shown. The title and the default value are
		// optional.
		if(paras.length<1)
			return "";
		String sMessage=VarUtil.toString(paras[0]);
		String sTitle="";
		if(paras.length>1){
			sTitle=VarUtil.toString(paras[1]);
		}
		String sDefault="";
		if(paras.length>2){
			sDefault=VarUtil.toString(paras[2]);
		}
		String sReturn=VarUtil.toString(JOptionPaneEx.showInputDialog(oUIDoc.BFDIALOG(), sMessage,sTitle,JOptionPane.QUESTION_MESSAGE,null,null,sDefault));		
		return sReturn;
	}

	/**
	 * 保存富文本
	 *	无参数
	 */
	private class SaveRichEditorsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			Env env = App.getEnv(ui);
			
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			for(Iterator<BillMetaField> it = metaTable.MetaFields.iterator(); it.hasNext();){
				BillMetaField metaField = it.next();
				ControlUnit unit = ui.getBillForm().getControl(metaField.getKey());
				// 26: 富文本编辑器控件
				if(unit != null && unit.getType().getTypeEnumValue() == 26){
					IUnitEditorPane c = (IUnitEditorPane)unit.getType();
					if(c.isWebBrowser() || App.isWebMid())	// Web端不处理
						continue;
					Date date = new Date();
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
					String relativeUrl = fmt.format(date) + "/" + date.getTime() + ".js";
					String url = "rich/" + relativeUrl;
					App.getServerPath(env);
					
					String jsContent = "var htmlValue='";
					String html = c.getHtml();
					// Single quotes are escaped and CRLF line breaks are turned into string joins,
					// so the HTML stays inside a single-quoted JS literal.
					jsContent += html==null ? "" : URLDecoder.decode(html, "UTF-8").replaceAll("'", "\\\\'").replaceAll("\r\n", "'+'");
					jsContent += "';";
						
					RefParameter<Object> rpErr = new RefParameter<Object>();
					// The field value is replaced by a link to the editor page that carries the
					// URL-encoded dated file path.
					ui.setValue(metaField.getKey(), "rich/RichEditor.html?js=" + URLEncoder.encode(relativeUrl, "UTF-8"));
				}
			}
			return true;
		}
	}
	
	private class WFUIMapImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String relationKey = null;
			boolean model = true;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			// Without parameters the relation key comes from tempDataMapInfo.
			if(paras.length==0){
				DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
				relationKey = info.getKey();
			}
			if(paras.length > 0){
				relationKey = "" + paras[0];
			}
			if(paras.length > 1){
				model = VarUtil.toBoolean(paras[1]);
			}
			if(paras.length > 2){
				splitData = VarUtil.toBoolean(paras[2]);
			}
			
			WorkItem wi = ui.getActiveWorkItem();
			// Split variables are built only when splitting is on and both a work item and map
			// info exist. Otherwise null is stored on the target document.
			if(splitData && wi != null && ui.tempDataMapInfo != null){
				DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
				wv = new BillMetaWFSplitVar();
				wv.setRelationKey(relationKey);
				wv.setInstanceID(wi.getInstanceID());
				wv.setNodeID(wi.getNodeID());
				wv.setWorkflowKey(info.getWorkflowKey());
				wv.setWorkitemID(wi.getID());
				
				wv.setStartInstanceImmediately(false);	// 默认不立即启动
				wv.setCustomdata("");
			}
			
			MapSourceBillViewerProvider srcProvider = new MapSourceBillViewerProvider(ui);
			// 需要考虑多个映射边的情况
			MultiMapInfo multiMapInfo = new MultiMapInfo(relationKey);
			String mainRelationKey = multiMapInfo.getMainRelationKey();	//多映射边的第一个映射边作为最终的目标来查找
			MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(mainRelationKey);
			if(mapRelation==null)
				throw new BKError("映射边:"+mainRelationKey+"不存在,请检查配置!");
			BillViewer tgtViewer = findTgtViewer(ui, mapRelation.TgtBillKey);
			// When an editable target viewer is already open among the parents, the data is mapped
			// into it. Otherwise the receiver supplies the viewer.
			boolean isQuo = tgtViewer != null;
			MapTransfer transfer = isQuo	
					? new MapTransfer(srcProvider,new MapTargetBillViewerReceiver(tgtViewer), multiMapInfo)
					: new MapTransfer(srcProvider,null, multiMapInfo);
			IMapTargetTableReceiver receiver = transfer.trans();
			
			tgtViewer = (BillViewer)receiver.getDataSupportor();
			tgtViewer.getBillDoc().WFSplitVar = wv;
			MapUIHelper.resetTgtViewStatus(tgtViewer, mapRelation);
			if(isQuo){
				tgtViewer = closeQuoViewer(ui,mapRelation.TgtBillKey);
			}
			tgtViewer.show(model,false);
			tgtViewer.activate();
			
			return true;
		}
		private BillViewer findTgtViewer(final BillViewer curViwer, final String tgtKey){
			// The search walks up the parent chain and skips viewers with no form or a read-only
			// one. Bill keys are compared ignoring case.
			for(BillViewer ui = curViwer.getBillParent(); ui != null; ui = ui.getBillParent()){
				if(ui.getBillForm() == null || ui.getBillUIForm().isReadOnly())
					continue;
				if(tgtKey.equalsIgnoreCase(ui.getMetaKey()))
					return ui;
			}
			
			return null;
		}
		private BillViewer closeQuoViewer(final BillViewer curViwer,final String tgtKey) throws Throwable{
			BillViewer result = curViwer;
			// Viewers are closed from the current one upward until an editable viewer of the
			// target bill is reached.
			while(result!=null){
				if(result.getBillForm() == null || result.getBillUIForm().isReadOnly() 
					|| !tgtKey.equalsIgnoreCase(result.getMetaKey())){
					result = result.UIClose();
				}else
					return result;
			}
			return result;
		}
	}
	
	interface IStatDataProcess
	{
		public void process(Object target,BillMetaField field);
		
		public Object getResult();
	}
}
